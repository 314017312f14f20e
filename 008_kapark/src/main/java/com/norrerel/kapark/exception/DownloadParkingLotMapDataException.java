/*
 * Checked exception reporting that map data could not be downloaded, with an optional
 * caller-supplied message instead of the default.
 */
package com.norrerel.kapark.exception;

public class DownloadParkingLotMapDataException  extends Exception {

	private static final long serialVersionUID = 1L;
	
	public DownloadParkingLotMapDataException() {
		super("cannot download map data");
	}
	
	public DownloadParkingLotMapDataException(String message) {
		super(message);
	}
	
}
