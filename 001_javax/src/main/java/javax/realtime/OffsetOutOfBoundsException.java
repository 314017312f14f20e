package javax.realtime;

/**
 * Thrown when an offset into raw memory lies outside the accessed range.
 */
public class OffsetOutOfBoundsException extends RuntimeException {

	/**
	 * Simple default constructor.
	 */
	public OffsetOutOfBoundsException() {
	}

	/**
	 * Exception with a lead message.
	 * @param description A brief description of what caused it.
	 */
	public OffsetOutOfBoundsException(String description) {
		super(description);
	}
}
