package com.norrerel.util;

/**
 * Formatting utility.
 */

public class Formatter {
    /** Format a byte count with binary unit prefixes, right aligned to width. */
    public static String formatBytes(int width,long bytes) {
		String result = Long.toString(bytes);
		String prefixes = "B KB"+"MB"+"GB"+"TB"+"PB"+"EB"+"ZB"+"YB";
		int index = 0;

		while (index < prefixes.length()-2 && result.length()+2 > width) {
			bytes /= 1024;
			result = Long.toString(bytes);
			index+=2;
		}

		return String.format("%"+(width-2)+"d%s",bytes,prefixes.substring(index,index+2));
    }

	public static String format(int width,long n) {
		return String.format("%"+width+"d",n);
	}
}
