package javax.realtime;

/**
 * Thrown on an attempt to store a reference to an object where the object's memory area makes it illegal (e.g. into an object of an outer scope).
 */
public class IllegalAssignmentError extends Error {

	/**
	 * Simple default constructor.
	 */
	public IllegalAssignmentError() {
	}

	/**
	 * Exception with a lead message.
	 * @param description A brief description of what caused it.
	 */
	public IllegalAssignmentError(String description) {
		super(description);
	}
}
