/*
 * Checked exception for a failed HTTP download: the no-argument constructor supplies a default
 * message, and the other passes the caller's message on.
 */
package com.norrerel.kapark.exception;

public class HttpDownloadException extends Exception {
	
	private static final long serialVersionUID = 1L;
	
	public HttpDownloadException() {
		super("cannot complete the HTTP download");
	}
	
	public HttpDownloadException(String message) {
		super(message);
	}

}
