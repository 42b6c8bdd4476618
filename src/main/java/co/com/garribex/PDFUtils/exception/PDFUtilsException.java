package co.com.garribex.PDFUtils.exception;

/**
 * Root of this package's exceptions except PDFSignVerifyException; the two-argument constructor
 * keeps the inner exception as the cause.
 */
public class PDFUtilsException extends Exception{
	public PDFUtilsException(String messange) {
		super(messange);
	}

	public PDFUtilsException(String messange, Exception inner) {
		super(messange, inner);
	}
	
	/**
	 * Nota: Todas las clases de las excepciones entre mas bajen en el arbol de paquetes
	 * heredan de esta clase, esto nos garantiza que toda la rama de componentes debe 
	 * relanzar la misma excepción por lo tanto si hay algún eror que tenga control, este 
	 * debe pasar por todos los componentes.
	 */
	private static final long serialVersionUID = 1L;
}
