/*
 * Checked exception for an unreadable user settings file; the default message points the user at
 * settings.properties in the data directory.
 */
package com.norrerel.kapark.exception;

public class ReadUserSettingsException extends Exception {

	private static final long serialVersionUID = 1L;

	public ReadUserSettingsException() {
		super("Cannot read user setting file. Check settings.properties in the data directory.");
	}

	public ReadUserSettingsException(String message) {
		super(message);
	}
	
}
