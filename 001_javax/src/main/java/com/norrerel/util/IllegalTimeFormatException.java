/*
 * Unchecked exception for an invalid time format string. Each constructor hands its message and
 * cause unchanged to IllegalArgumentException, so code catching that type also catches this one.
 */
package com.norrerel.util;

/**
 * Thrown when a time format string is invalid.
 */
public class IllegalTimeFormatException extends IllegalArgumentException {
	private static final long serialVersionUID = -4657875316576364L;

	public IllegalTimeFormatException() {
		super ();
	}

	public IllegalTimeFormatException(String message) {
		super (message);
	}

	public IllegalTimeFormatException(String message, Throwable cause) {
		super (message, cause);
	}

	public IllegalTimeFormatException(Throwable cause) {
		super (cause);
	}
}
