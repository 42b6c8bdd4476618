/*
 * Checked exception with a message and optional cause, caught by any handler of PDFUtilsException.
 */
package co.com.garribex.PDFUtils.exception;

public class PageSizeException extends PDFUtilsException{
	private static final long serialVersionUID = 1L;

	public PageSizeException(String messange) {
		super(messange);
	}

	public PageSizeException(String messange, Exception inner) {
		super(messange, inner);
	}
}
