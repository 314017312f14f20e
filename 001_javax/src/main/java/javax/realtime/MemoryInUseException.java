package javax.realtime;

import java.io.Serializable;

public class MemoryInUseException extends RuntimeException
implements Serializable {

    /** for serialization */
	private static final long serialVersionUID = 6401023871130265561L;

	/**
	 * Signal new MemoryInUseException with null detailMessage.
	 */
	public MemoryInUseException(){
		super();
	}

	/**
	 * Signal new MemoryInUseException with specified detail message.
	 *
	 * @param detailMessage the detail message for the throwable.
	 */
	public MemoryInUseException(String detailMessage){
		super(detailMessage);
	}

}
