/*
 * Defines an unchecked Error subclass, built with no message or with a message passed to Error.
 */
package com.norrerel.jamaica.lang;

public class DeadLockError extends Error {
	private static final long serialVersionUID = 8597772320228121197L;

	public DeadLockError() {
    }

    public DeadLockError(String message) {
        super(message);
    }
}
