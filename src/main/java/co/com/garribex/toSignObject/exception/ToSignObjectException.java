package co.com.garribex.toSignObject.exception;

/**
 * Error of the toSignObject package: keeps the inner exception as the cause and the code of its
 * kind (the constants of Sign and its subclasses).
 */
public class ToSignObjectException extends Exception {

	private static final long serialVersionUID = 1L;

	private int code;

	public ToSignObjectException(String messange, Exception inner, int code) {
		super(messange, inner);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
