package co.com.garribex.PDFUtils.exception;

/**
 * Thrown by CRLManage for CRL read and download failures; any PDFUtilsException handler catches it
 * too.
 */
public class PDFCRLException extends PDFUtilsException{
	public PDFCRLException(String messange) {
		super(messange);
	}

	public PDFCRLException(String messange, Exception inner) {
		super(messange,inner);
	}
	
	/**
	 * Nota: **por cada paquete de se crean sus propias excepciones
	 */
	private static final long serialVersionUID = 1L;
}
