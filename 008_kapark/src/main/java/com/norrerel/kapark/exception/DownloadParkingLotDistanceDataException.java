/*
 * Checked exception reporting that distance data could not be downloaded; the no-argument
 * constructor supplies that default message.
 */
package com.norrerel.kapark.exception;

public class DownloadParkingLotDistanceDataException extends Exception {
	
	private static final long serialVersionUID = 1L;
	
	public DownloadParkingLotDistanceDataException() {
		super("cannot download distance data");
	}
	
	public DownloadParkingLotDistanceDataException(String message) {
		super(message);
	}
	
}
