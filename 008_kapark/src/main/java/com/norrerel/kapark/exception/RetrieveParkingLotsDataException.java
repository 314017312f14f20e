/*
 * Checked exception reporting that parking lot data could not be retrieved, using a default or
 * caller-supplied message.
 */
package com.norrerel.kapark.exception;

public class RetrieveParkingLotsDataException extends Exception {
	
	private static final long serialVersionUID = 1L;
	
	public RetrieveParkingLotsDataException() {
		super("cannot retrieve parking lots data");
	}
	
	public RetrieveParkingLotsDataException(String message) {
		super(message);
	}
	
}
