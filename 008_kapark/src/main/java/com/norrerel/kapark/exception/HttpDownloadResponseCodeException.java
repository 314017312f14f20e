/*
 * Checked exception whose default message states that an HTTP response code other than 200 was
 * received.
 */
package com.norrerel.kapark.exception;

public class HttpDownloadResponseCodeException extends Exception  {

	private static final long serialVersionUID = 1L;
	
	public HttpDownloadResponseCodeException() {
		super("HTTP response code was not 200");
	}
	
	public HttpDownloadResponseCodeException(String message) {
		super(message);
	}
	
}
