package javax.realtime;

import java.io.Serializable;

/**
 * A MemoryAccessError is thrown if an implicit memory access 
 * is about to be allowed, which would destroy the integrity 
 * of the memory. For example, an implicit 
 * access might cause a creation of a dangling reference
 * or a failed import of a value that had been mutated.
 */
public class MemoryAccessError extends Error implements Serializable {

    /** for serialization */
	private static final long serialVersionUID = -5247582469303309778L;

	/**
	 * Signal new MemoryAccessError with null detailMessage.
	 */
	public MemoryAccessError(){
		super();
	}

	/**
	 * Signal new MemoryAccessError with specified detail message.
	 *
	 * @param detailMessage the detail message for the throwable.
	 */
	public MemoryAccessError(String detailMessage){
		super(detailMessage);
	}


}
