package co.com.garribex.cipherObject.exception;

/**
 * Error of the cipherObject package; the two-argument constructor keeps the inner exception as
 * the cause.
 */
public class CipherObjectException extends Exception {

	private static final long serialVersionUID = 1L;

	public CipherObjectException(String messange, Exception inner) {
		super(messange, inner);
	}
}
