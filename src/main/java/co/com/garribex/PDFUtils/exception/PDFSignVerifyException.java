package co.com.garribex.PDFUtils.exception;

/**
 * Extends Exception directly, not PDFUtilsException, so a catch of PDFUtilsException does not
 * catch it.
 */
public class PDFSignVerifyException extends Exception {
	/**
	 * Nota: Por cada paquete de se crean sus propias excepciones
	 */
	private static final long serialVersionUID = 1L;
	
	public PDFSignVerifyException(String messange) {
	 super(messange);
	}
	
	public PDFSignVerifyException(String messange, Exception inner) {
		super(messange,inner);
	}

}
