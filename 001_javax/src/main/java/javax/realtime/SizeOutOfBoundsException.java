package javax.realtime;

import java.io.Serializable;

/**
 * <code>SizeOutOfBoundsException</code> is thrown when a size value is out of bounds.
 */
public class SizeOutOfBoundsException extends RuntimeException implements Serializable {

	private static final long serialVersionUID = -7423474712803308705L;

	public SizeOutOfBoundsException() {
        super();
    }

    public SizeOutOfBoundsException(String message) {
        super(message);
    }
}
