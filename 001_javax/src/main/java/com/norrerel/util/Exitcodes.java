/*
 * Integer constants for the program's exit status, from zero for success through error, argument
 * and license codes to memory and internal failures.
 */
package com.norrerel.util;

/**
 * Exit codes of the program.
 */
public interface Exitcodes {
	public static final int EXITCODE_OK = 0;

	public static final int EXITCODE_ERROR = 1;

	public static final int EXITCODE_INVALID_ARGUMENT = 2;

	public static final int EXITCODE_MISSING_LICENSE = 3;

	public static final int EXITCODE_INSUFFICIENT_MEMORY = 64;

	public static final int EXITCODE_INTERNAL_ERROR = 100;
}
