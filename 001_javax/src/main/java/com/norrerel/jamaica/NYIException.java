package com.norrerel.jamaica;

/**
 * This exception was thrown when trying to use unimplemented features of
 * Jamaica.
 * 
 * @deprecated
 */
@Deprecated
public class NYIException extends UnsupportedOperationException {
	static String nyi =
		"This method has not yet been implemented in Jamaica. Please contact info@vendor.example if you want to use it. Your vendor team.";

	public NYIException() {
		super(nyi);
	}

	public NYIException(String s) {
		super(s + "\n" + nyi);
	}
}
