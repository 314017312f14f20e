package com.norrerel.jamaica.lang;

/**
 * This {@link Error} interrupts a blocking I/O operation.
 */
public class BlockingIoInterruptedError extends AsynchronouslyInterruptedError {

    private Thread thread_;
    
    public BlockingIoInterruptedError(String s) {
	super(s);
	thread_ = Thread.currentThread();
    }

    public void printStackTrace() {
	if ( thread_ == Thread.currentThread() ) {
	    // on the creating thread, printing is suppressed and the error rethrown
	    Debug.println("BlockingIoInterruptedError.printStackTrace() suppressed.");
	    throw this;
	} else {	
	    super.printStackTrace();
	}
    }
}
