/*
 * Checked exception for errors accessing the local file system, carrying either a default or
 * custom message.
 */
package com.norrerel.kapark.exception;

public class FileReaderException extends Exception {
	
	private static final long serialVersionUID = 1L;
	
	public FileReaderException() {
		super("error in accessing the local file system");
	}
	
	public FileReaderException(String message) {
		super(message);
	}

}
