/*
 * Parses text such as {3,0,7} into an int array in written order or into a BitSet. Both forms
 * share one format check and split.
 */
package com.norrerel.util;

import java.util.BitSet;
import java.util.regex.Pattern;

/**
 * Utility class for parsing string representations of Sets
 * of ints.  Takes strings of the form {n1,n2,n3,..}.
 */

public class BitSetParser {

	private static String[] split (String string) {
		// The text must have braces around at least one run of decimal digits, with no spaces or
		// signs, so "{}" and "{1, 2}" are both rejected.
		if (!Pattern.matches("\\{\\d+(,\\d+)*\\}", string)) {
			throw new IllegalArgumentException("'" + string +
				"' is not a legal set of the form '{n1,n2,..}'\n");
		}
		string = string.substring(1,string.length() - 1);
		return Pattern.compile(",").split(string);
	}

	public static int[] asIntArray (String string) {
		String[] result = split(string);
		int[] ints = new int[result.length];
		for (int i = 0; i < result.length; i++) {
			// A digit run beyond the int range, such as "{99999999999}", passes the pattern but
			// throws NumberFormatException here.
			ints[i] = Integer.parseInt(result[i]);
		}
		return ints;
	}

	public static BitSet asBitSet (String string) {
		BitSet bitset = new BitSet();
		for (String result : split(string)) {
			// Duplicates collapse here, while asIntArray keeps them. For example, "{2,2}" gives
			// the array [2,2] but a BitSet holding only bit 2.
			bitset.set(Integer.parseInt(result));
		}
		return bitset;
	}

}
