package javax.realtime;

import java.io.Serializable;

public class MemoryTypeConflictException extends RuntimeException
implements Serializable {

    /** for serialization */
	private static final long serialVersionUID = -2819840485257416220L;
	
	/**
	 * Signal new MemoryTypeConflictException with null detailMessage.
	 */
	public MemoryTypeConflictException(){
		super();
	}

	/**
	 * Signal new MemoryTypeConflictException with specified detail message.
	 *
	 * @param detailMessage the detail message for the throwable.
	 */
	public MemoryTypeConflictException(String detailMessage){
		super(detailMessage);
	}


}
