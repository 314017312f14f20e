/*
 * Checked exception signalling a failed API invocation, with a default message or a
 * caller-supplied one.
 */
package com.norrerel.kapark.exception;

public class APIResponseException extends Exception  {
	
	private static final long serialVersionUID = 1L;
	
	public APIResponseException() {
		super("the invocation of an API failed");
	}
	
	public APIResponseException(String message) {
		super(message);
	}
	
}
