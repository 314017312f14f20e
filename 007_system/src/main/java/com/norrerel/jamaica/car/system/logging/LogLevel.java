package com.norrerel.jamaica.car.system.logging;

/**
 * An enumeration containing the Logging Levels. 
 * The order of the declaration must be from highest to lowest Level.
 */
public enum LogLevel {
	/**
	 * A fatal Level, which should be the highest Level.
	 */
	FATAL,
	/**
	 *  An error Level.
	 */
	ERROR,
	/**
	 *  A warning Level.
	 */
	WARN,
	/**
	 *  An informational Level.
	 */
	INFO,
	/**
	 *  A debugging Level.
	 */
	DEBUG,
	/**
	 *  A tracing Level, which is the lowest Level.
	 */
	TRACE
}
