package javax.realtime;

import java.io.Serializable;

/**
 * A MITViolationException is thrown if a sporadic schedulable
 * released two (or more) times faster than specified by the
 * minimal interarrival time of its sporadic parameters.
 *
 */
public class MITViolationException extends RuntimeException
implements Serializable {

    /** for serialization */
	private static final long serialVersionUID = -2142787315576047265L;

	/**
	 * Signal new MITViolationException with null detailMessage.
	 */
	public MITViolationException(){
		super();
	}

	/**
	 * Signal new MITViolationException with specified detail message.
	 *
	 * @param detailMessage the detail message for the throwable.
	 */
	public MITViolationException(String detailMessage){
		super(detailMessage);
	}


}
