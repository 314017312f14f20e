package com.norrerel.util;

/**
 * Class to parse a delta time being read from a compiler option.
 *
 * Description/Syntax:
 * <pre>  
 * time   :: number  [ unit ] 
 * unit   :: time_unit | ''
 * time_unit :: 'a' [ 'year[s]' ]
 *            | 'd' [ 'day[s]'  ]
 *            | 'h' | 'min' | 's' | 'ms' | 'us' | 'ns'
 *              ( secs  ms   us  ns )
 * </pre>
 */
public class TimeParser {

    /**
     * Parses time string. Uses the above syntax.  The result is
     * given in nanoseconds.
     */
    public static long parseTimeUnit64(String string) {

	String validUnitEndChars = "-0123456789";

	int endOfNumber;
	for (endOfNumber = 0; endOfNumber < string.length(); endOfNumber++) {
	    if (validUnitEndChars.indexOf(string.charAt(endOfNumber)) ==-1) break;
	}

	String numberPart = string.substring(0,endOfNumber);
	String unitPart = string.substring(endOfNumber);

	long unit;

	if (unitPart.equalsIgnoreCase("a") || unitPart.equalsIgnoreCase("year") ||
	    unitPart.equalsIgnoreCase("years")) {
	    // mean Gregorian year in nanoseconds
	    unit = 31556952000000000L;
	}
	else if (unitPart.equalsIgnoreCase("d") || unitPart.equalsIgnoreCase("day") ||
		 unitPart.equalsIgnoreCase("days")) {
	    unit = 24 * 60 * 60 * 1000000000L;
	}
	else if (unitPart.equalsIgnoreCase("h")) {
	    unit = 60 * 60 * 1000000000L;
	}
	else if (unitPart.equalsIgnoreCase("min")) {
	    unit = 60 * 1000000000L;
	}
	else if (unitPart.equalsIgnoreCase("s")) {
	    unit = 1000000000L;
	}
	else if (unitPart.equalsIgnoreCase("ms")) {
	    unit = 1000000L;
	}
	else if (unitPart.equalsIgnoreCase("us")) {
	    unit = 1000L;
	}
	else if (unitPart.equalsIgnoreCase("ns") || unitPart.equalsIgnoreCase("")) {
	    unit = 1;
	}
	else {
	    throw new NumberFormatException("unknown time unit >>" + unitPart +
					    "<< encountered when parsing time >>" + string + "<<");
	}

	long x = Long.parseLong(numberPart);
	long prod = x * unit;
	if ((prod / unit) != x) {
	    throw new NumberFormatException("overflow when parsing time >>" + string + "<<");
	}
	else {
	    return prod;
	}
    }


    /**
     * Parses time string. Uses the above syntax.  The result is
     * given in nanoseconds. (Must not overflow int.)
     */
    public static int parseTimeUnit(String str) {
	long x = parseTimeUnit64(str);
	if (x == (int)x) {
	    return (int)x;
	}
	else {
	    throw new NumberFormatException("overflow when parsing time >>" + str + "<<");
	}
    }


    public static long parseTimeUnit64(String str, String context) throws IllegalTimeFormatException {
	try {
	    return parseTimeUnit64(str);
	}
	catch (NumberFormatException ex) {
	    String msg = ex.getMessage();
	    throw new IllegalTimeFormatException(context + ((msg == null) ? "" : ": " + msg));
	}
    }


    public static int parseTimeUnit(String str, String context) throws IllegalTimeFormatException {
	try {
	    return parseTimeUnit(str);
	}
	catch (NumberFormatException ex) {
	    String msg = ex.getMessage();
	    throw new IllegalTimeFormatException(context + ((msg == null) ? "" : ": " + msg));
	}
    }

    /**
     * Interpret a string as time value according to the above format,
     * checking for lower and upper bounds.
     */
    public static int parseTime(String option, String arg, String min, String max, int def) throws IllegalTimeFormatException {

	int res = 0; int minVal = Integer.MIN_VALUE; int maxVal = Integer.MAX_VALUE;
	String context = "parsing time for option '" + option + "'";

	if (arg == null) res = def; else res = parseTimeUnit(arg, context);

	if (min == null) minVal = Integer.MIN_VALUE; else minVal = parseTimeUnit(min, context);

	if (max == null) maxVal = Integer.MAX_VALUE; else maxVal = parseTimeUnit(max, context);

	if (res < minVal || res > maxVal) {

	    String reason;

	    if (min == null) reason = " must be at most " + max + "!";
	    else if (max == null) reason = " must be at least " + min + "!";
	    else reason = " out of allowed range " + min + ".." + max + "!";

	    throw new IllegalTimeFormatException(context + ":  >>" + arg + "<<' " + reason);
	}

	return res;
    }
}
