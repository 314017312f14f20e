/*
 * Checked exception for a failure retrieving the current position; callers may replace the default
 * message with their own.
 */
package com.norrerel.kapark.exception;

public class CurrentPositionException extends Exception {
	
	private static final long serialVersionUID = 1L;
	
	public CurrentPositionException() {
		super("an error occurred while retrieving the current position");
	}
	
	public CurrentPositionException(String message) {
		super(message);
	}
	
}
