package javax.realtime;

import java.io.Serializable;

/**
 * Thrown in case of memory exceptions on multi-threaded
 * memory areas.
 *
 */
public class MemoryScopeException extends RuntimeException
implements Serializable {

    /** for serialization */
	private static final long serialVersionUID = 8034206900936220447L;
	
	/**
	 * Signal new MemoryScopeException with null detailMessage.
	 */
	public MemoryScopeException(){
		super();
	}

	/**
	 * Signal new MemoryScopeException with specified detail message.
	 *
	 * @param detailMessage the detail message for the throwable.
	 */
	public MemoryScopeException(String detailMessage){
		super(detailMessage);
	}


}
