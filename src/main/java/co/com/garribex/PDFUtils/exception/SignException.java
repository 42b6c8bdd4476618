package co.com.garribex.PDFUtils.exception;

/**
 * Thrown by CertificateManager and PDFEncrypt, which build it from a message string only, so the
 * underlying exception is not attached as the cause.
 */
public class SignException extends PDFUtilsException{
	/**
	 * Nota: Por cada paquete se pueden crear sus propias excepciones, aunque todas las
	 * clases de las excepciones entre mas bajen en el arbol de paquetes
	 * heredan la principal: PDFUtilsException, esto nos garantiza que toda la rama de 
	 * componentes debe relanzar la misma excepción por lo tanto si hay algún eror que tenga 
	 * control, este debe pasar por todos los componentes.
	 */
	private static final long serialVersionUID = 1L;
	
	public SignException(String messange) {
		super(messange);
	}

	public SignException(String messange, Exception inner) {
		super(messange, inner);
	}
}
