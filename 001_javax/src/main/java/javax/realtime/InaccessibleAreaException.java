package javax.realtime;

/**
 * Thrown when a memory area is used that is not on the current thread's scope stack.
 */
public class InaccessibleAreaException extends RuntimeException {

	/**
	 * Simple default constructor.
	 */
	public InaccessibleAreaException() {
	}

	/**
	 * Exception with a lead message.
	 * @param description A brief description of what caused it.
	 */
	public InaccessibleAreaException(String description) {
		super(description);
	}
}
