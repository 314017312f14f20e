/*
 * An unchecked error that carries either a cause or a message.
 */
package com.norrerel.jamaica.lang;

public class AsynchronouslyInterruptedError extends Error {
    public 
	AsynchronouslyInterruptedError(Throwable throwable) {
	super(throwable);
    }

    public
	AsynchronouslyInterruptedError(String s) {
	super(s);
    }
}
