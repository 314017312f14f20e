/*
 * Checked exception for XML parsing errors, with a generic default message or a specific one.
 */
package com.norrerel.kapark.exception;

public class XmlParserException extends Exception  {

	private static final long serialVersionUID = 1L;
	
	public XmlParserException() {
		super("XML parsing error");
	}
	
	public XmlParserException(String message) {
		super(message);
	}
	
}
