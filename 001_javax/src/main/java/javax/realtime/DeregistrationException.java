package javax.realtime;

/**
 * Thrown when an object to be deregistered was not registered.
 */
public class DeregistrationException extends RuntimeException {

	/**
	 * Simple default constructor.
	 */
	public DeregistrationException() {
	}

	/**
	 * Exception with a lead message.
	 * @param description A brief description of what caused it.
	 */
	public DeregistrationException(String description) {
		super(description);
	}

	/**
	 * Exception with a cause.
	 * @param cause The Throwable which caused it.
	 */
	public DeregistrationException(Throwable cause) {
		super(cause);
	}

	/**
	 * Exception with a lead message and a cause.
	 * @param message A brief description of what caused it.
	 * @param cause The Throwable which caused it.
	 */
	public DeregistrationException(String message, Throwable cause) {
		super(message, cause);
	}
}
