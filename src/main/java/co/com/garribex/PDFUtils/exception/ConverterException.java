package co.com.garribex.PDFUtils.exception;

/**
 * Subclass of PDFUtilsException, so any handler for the base type also catches conversion errors.
 */
public class ConverterException extends PDFUtilsException{
	
	
	public ConverterException(String messange) {
		super(messange);
	}

	public ConverterException(String messange, Exception inner) {
		super(messange, inner);
	}

	/**
	 * Nota: **por cada paquete se crean sus propias excepciones
	 */
	private static final long serialVersionUID = 1L;

}
