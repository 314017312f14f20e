package com.norrerel.jamaica.car.system;

/**
 * The exception of the CAR system: passed to {@link ResultListener#done(CARException)}
 * when an asynchronous operation terminated abnormally.
 */
public class CARException extends Exception {
	private static final long serialVersionUID = 1L;

	public CARException() {
		super();
	}

	public CARException(String message) {
		super(message);
	}

	public CARException(String message, Throwable cause) {
		super(message, cause);
	}

	public CARException(Throwable cause) {
		super(cause);
	}
}
