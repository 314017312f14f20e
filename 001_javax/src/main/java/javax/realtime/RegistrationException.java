package javax.realtime;

/**
 * This exception may be thrown when a schedulable process attempts to
 * register itself to receive asynchronous events for handler
 * initiation but fails or when an interrupt handler is bound
 * to a system timer that is already in use by a different handler.
 * When thrown by the failure of an asynchronous event handler to
 * add itself as a handler to one or more events, the failing request
 * to add itself as a handler is not added. However, requests to register
 * the handler to receive other events may have succeeded.
 */
public class RegistrationException extends RuntimeException {
	private static final long serialVersionUID = 6026162450161854577L;

	/**
	 * Simple default constructor.
	 */
	public RegistrationException() {
	}

	/**
	 * Exception with a lead message.
	 * @param cause A brief description of what caused
	 * this exception to be raised.
	 */
	public RegistrationException(String cause) {
		super(cause);
	}

	/**
	 * Exception with a cause.
	 * @param cause The Throwable which caused this exception
	 * to be raised.
	 */
	public RegistrationException(Throwable cause) {
		super(cause);
	}

	/**
	 * Exception with a lead message.
	 * @param message A brief description of what caused
	 * this exception to be raised.
	 * @param cause The Throwable which caused it.
	 */
	public RegistrationException(String message, Throwable cause) {
		super(message, cause);
	}
}
