package java.lang;

import com.norrerel.jamaica.lang.Debug;
import com.norrerel.jamaica.realtime.LowLevelRTSJ;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Formatter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.realtime.HeapMemory;
import javax.realtime.ImmortalMemory;
import javax.realtime.MemoryArea;
import javax.realtime.ScopedMemory;

/**
 * An immutable sequence of characters. Equal strings are reduced to
 * the same (interned) instance by {@link #intern()}.
 *
 * @see StringBuilder
 * @see StringBuffer
 */

public final class String implements java.io.Serializable, Comparable<String>, CharSequence {

	/**
	 * Fixed serialization identifier; changing it makes previously serialized strings fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -6849794470754667710L;

	/**
	 * Number of low bits of lengthDepth that sit below the length; see length().
	 */
	private static final int LENGTH_SHIFT = 4;


	private transient int lengthDepth;


	/**
	 * A Comparator that orders Strings by compareToIgnoreCase.  This
	 * comparator is serializable.
	 */
	public static final Comparator<String> CASE_INSENSITIVE_ORDER
		= new CIO();

	/* The set of interned strings. */
	private static final WeakSet interned = new WeakSet();

	private static final LinkedList<GetBytesCacheEntry> getBytesCacheList_
		= new LinkedList<GetBytesCacheEntry>();

	private static final HashMap<String, HashMap<String, byte[]>> getBytesCache_
		= new HashMap<String, HashMap<String, byte[]>>();

	/**
	 * Set by defaultCharset(); true means getBytes() encodes inline instead of through a Charset.
	 */
	private static boolean defaultCharsetIsISO_8859_1 = false;

	private static Charset defaultCharset = null;

	/* cache of single character strings used by valueOf(char) */
	private static String char_valueOf[] = null;

	private static long owner_of_interned_ = -1;


	private native void allocString(int count);

	private native void setCharacter(int i, char c);

	static native void copyChars(Object x, int i, Object y, int k, int count);

	static native String cast2string(char[] s, int len);

	/*
	 * Make an immortal clone of the argument string and return it.
	 */
	static native Object makeImmortal0(Object realThis);

	private native String findInternedSystemString();



	/**
	 * Creates an empty string.
	 */
	public String() {
		allocString(0);
	}

	/**
	 * Creates a string from and existing one. This is an expensive operation
	 * and should be avoided.
	 * @param string The string to copy from.
	 */
	public String(final String string) {
		// The chars are copied, so the result is a distinct instance even though its content is
		// equal.
		final int count = string.length();
		allocString(count);
		copyChars(string, 0, this, 0, count);
	}

	/**
	 * Creates a string based on a character array. The array is copied.
	 * @param value A character array describing the initial content of this
	 *        string.
	 */
	public String(final char[] value) {
		final int count = value.length;
		allocString(count);
		copyChars(value, 0, this, 0, count);
	}

	/**
	 * Creates a string based on a portion of a character array. The array is
	 * copied.
	 * @param value  The array from which a portion shall be copied.
	 * @param offset The start of the portion in the character array.
	 * @param count  The number of characters to take.
	 */
	public String(final char[] value, final int offset, final int count) {
		if (offset < 0) {
			throw new StringIndexOutOfBoundsException(offset);
		}
		// A zero count gives the empty string whenever offset is at most value.length, so offset
		// == value.length is allowed. With count 0 and an offset beyond the array, the check below
		// throws with the offset as the index.
		if (count <= 0) {
			if (count < 0) {
				throw new StringIndexOutOfBoundsException(count);
			}
			if(offset <= value.length) {
				allocString(0);
				return;
			}
		}
		// Written as a subtraction so that offset + count cannot overflow.
		if (offset > value.length - count) {
			throw new StringIndexOutOfBoundsException(offset + count);
		}
		allocString(count);
		copyChars(value, offset, this, 0, count);
	}

	/**
	 * Creates a string from a portion of an array of Unicode code points.
	 * @param codePoints The array of code points.
	 * @param offset     The start of the portion in the array.
	 * @param count      The number of code points to take.
	 */
	public String(final int[] codePoints, final int offset, final int count) {
		if (offset < 0) {
			throw new StringIndexOutOfBoundsException(offset);
		}
		if (count <= 0) {
			if (count < 0) {
				throw new StringIndexOutOfBoundsException(count);
			}
			if(offset <= codePoints.length) {
				allocString(0);
				return;
			}
		}
		if (offset > codePoints.length - count) {
			throw new StringIndexOutOfBoundsException(offset + count);
		}
		// Each code point may take one or two chars, so the final length is known only after
		// building. Count 1 with code point 0x10000 yields length 2. An invalid code point makes
		// appendCodePoint throw before allocString is called.
		final StringBuilder sb = new StringBuilder();
		for(int i = 0; i < count; ++i) {
			sb.appendCodePoint(codePoints[i + offset]);
		}

		final int len = sb.length();
		allocString(len);
		copyChars(sb.getValue(), 0, this, 0, len);
	}

	/**
	 * Creates a string based on a portion of a byte array. Each byte
	 * provides the low byte of one character, the high byte of each
	 * character is provided by another parameter.
	 * @param value  The byte array from which a portion shall be taken.
	 * @param hibyte The most significant byte for each character.
	 * @param offset The start of the portion in the byte array.
	 * @param count  The number of bytes to take.
	 * @deprecated Use {@link #String(byte[], int, int, String)} instead.
	 */
	@Deprecated
	public String(final byte[] value, final int hibyte,
		      final int offset, final int count) {
		checkBounds(value, offset, count);
		allocString(count);
		// Only the low eight bits of hibyte are used. Example: hibyte 0x01 and byte 0x41 give the
		// char U+0141. A byte of -1 contributes 0xFF, not a sign-extended value.
		final int hi = (hibyte & 0xff) << 8;
		for (int i = 0; i < count; ++i) {
			setCharacter(i, (char) (hi + (value[offset + i] & 0xff)));
		}
	}

	/**
	 * Creates a string based a full byte array. Each byte provides the low
	 * byte of one character, the high byte of each character is provided
	 * by the parameter.
	 * @param value  The byte array from which a portion shall be taken.
	 * @param hibyte The most significant byte for each character.
	 * @deprecated Use {@link #String(byte[], int, int, String)} instead.
	 */
	@Deprecated
	public String(final byte[] value, final int hibyte) {
		this(value, hibyte, 0, value.length);
	}

	/**
	 * Rejects a negative length, then a negative offset, then a range past the end. Comparing
	 * offset with bytes.length - length avoids the int overflow of offset + length: offset
	 * Integer.MAX_VALUE with length 1 would wrap to a negative sum.
	 */
	private static void checkBounds(final byte[] bytes, final int offset,
					final int length) {
		if (length < 0) {
			throw new StringIndexOutOfBoundsException(length);
		}
		if (offset < 0) {
			throw new StringIndexOutOfBoundsException(offset);
		}
		if (offset > bytes.length - length) {
			throw new StringIndexOutOfBoundsException(offset + length);
		}
	}

	/**
	 * Creates a string based on the specified subsequence of bytes in the byte
	 * array <code>bytes</code>.
	 *
	 * @param bytes			base array
	 * @param offset		index of the first byte to chose
	 * @param length		the number of the bytes to chose
	 * @param charsetName	the charset name
	 * @throws IndexOutOfBoundsException	if <code>offset + length
	 * 										&gt; bytes.length</code>
	 * @throws NullPointerException		 	if the given charset name is null
	 * @throws UnsupportedEncodingException	if no support for the named encoding
	 * 										is available
	 */
	public String(byte[] bytes, int offset, int length, String charsetName)
	throws UnsupportedEncodingException {
		if (charsetName == null) {
			throw new NullPointerException("charsetName");
		}
		checkBounds(bytes, offset, length);

		// The null check comes before the bounds check, so a null name always gives
		// NullPointerException. Decoding finishes before allocString, so a decoding error is
		// thrown before the string is allocated.
		char[] decodedValue = StringCoding.decode(charsetName, bytes, offset,
				length);

		final int count = decodedValue.length;
		allocString(count);
		copyChars(decodedValue, 0, this, 0, count);
	}

	/**
	 * Creates a string based on the specified subsequence of bytes in the byte
	 * array <code>bytes</code>.
	 *
	 * @param bytes			base array
	 * @param offset		index of the first byte to chose
	 * @param length		the number of the bytes to chose
	 * @param charset		the charset
	 * @throws IndexOutOfBoundsException	if <code>offset + length
	 * 										&gt; bytes.length</code>
	 * @throws NullPointerException		 	if the given charset is null
	 */
	public String(byte[] bytes, int offset, int length, Charset charset) {
		if (charset == null) {
			throw new NullPointerException("charset");
		}
		checkBounds(bytes, offset, length);

		char[] decodedValue = StringCoding.decode(charset, bytes, offset,
				length);

		final int count = decodedValue.length;
		allocString(count);
		copyChars(decodedValue, 0, this, 0, count);
	}

	/**
	 * Creates a string based on the specified byte array.
	 *
	 * @param bytes			base array
	 * @param charsetName	the charset name
	 * @throws NullPointerException		 	if the given charset name is null
	 * @throws UnsupportedEncodingException	if no support for the named encoding
	 * 										is available
	 */
	public String(byte[] bytes, String charsetName)
	throws UnsupportedEncodingException {
		this(bytes, 0, bytes.length, charsetName);
	}

	/**
	 * Creates a string based on the specified byte array.
	 *
	 * @param bytes			base array
	 * @param charset		the charset
	 * @throws NullPointerException		 	if the given charset is null
	 */
	public String(byte[] bytes, Charset charset) {
		this(bytes, 0, bytes.length, charset);
	}

	/**
	 * Creates a string from a subregion of a byte array using the platforms
	 * default character encoding.
	 * @param value  The array to take the bytes from.
	 * @param offset The start position of the subregion.
	 * @param count  The number of bytes to copy.
	 */
	public String(final byte[] value, final int offset, final int count) {
		checkBounds(value, offset, count);

		final char[] decodedValue = StringCoding.decode(value, offset, count);

		final int decodedCount = decodedValue.length;
		allocString(decodedCount);
		copyChars(decodedValue, 0, this, 0, decodedCount);
	}

	/**
	 * Creates a string from a byte array using the platforms default
	 * character encoding.
	 * @param value The array to take the bytes from.
	 */
	public String(final byte[] value) {
		this(value, 0, value.length);
	}

	/**
	 * Creates a string from a <code>StringBuffer</code>.
	 * @param buffer The <code>StringBuffer</code> to read from.
	 */
	public String(final StringBuffer buffer) {
		this(buffer.toString());
	}

	/**
	 * Creates a string from a <code>StringBuilder</code>.
	 * @param builder The <code>StringBuilder</code> to read from.
	 */
	public String(final StringBuilder builder) {
		this(builder.toString());
	}


	private String(final char c) {
		allocString(1);
		setCharacter(0, c);
	}

	// The share flag is ignored, the array is always copied.
	String(final char value[], final boolean share) {
		this(value);
	}

	/**
	 * Returns the number of characters in the string.
	 * @return The number of characters in the string.
	 */
	public int length() {
		// The length lives in the bits above LENGTH_SHIFT; the low four bits of lengthDepth are
		// not part of it. For example, lengthDepth 0x53 gives length 5.
		return lengthDepth >> LENGTH_SHIFT;
	}

	/**
	 * Returns the character at a specific index.
	 * @param pos The position of the character to return.
	 * @throws StringIndexOutOfBoundsException if index is negative, or
	 * greater than or equal to the length of the string.
	 * @return the character at the specified position.
	 */
	public native char charAt(int pos);

	/**
	 * Returns the character (Unicode code point) at the specified index. If
	 * the char value specified at the given index is in the high-surrogate
	 * range, the following index is less than the length of this String, and
	 * the char value at the following index is in the low-surrogate range,
	 * then the supplementary code point corresponding to this surrogate pair is
	 * returned. Otherwise the char value at the given index is returned.
	 * @param index The index to the Unicode code point in this String.
	 * @return the Unicode code point value of this String.
	 * @throws IndexOutOfBoundsException if index is negative, or greater than
	 * or equal to the length of the string.
	 * @see #codePointBefore(int)
	 */
	public int codePointAt(int index) {
		return Character.codePointAt(this, index);
	}

	/**
	 * Returns the character (Unicode code point) before the specified index.
	 * If the char value at (index - 1) is in the low-surrogate range, (index -
	 * 2) is not negative, and the char value at (index - 2) is in the
	 * high-surrogate range, then the supplementary code point value of the
	 * surrogate pair is returned. If the char value at index - 1 is an
	 * unpaired low-surrogate or a high-surrogate, the surrogate value is
	 * returned. Otherwise, the char value at (index - 1) is returned.
	 * @param index The index following the code point that should be returned.
	 * @return the Unicode code point value of this String.
	 * @throws IndexOutOfBoundsException if index less than 1 or greater than
	 * the length of the string.
	 * @see #codePointAt(int)
	 */
	public int codePointBefore(int index) {
		return Character.codePointBefore(this, index);
	}

	/**
	 * Returns the given number of characters between the specified indices.
	 * All surrogate pairs within the specified section are counted as one
	 * character.
	 *
	 * Valid indices are in the range <code>0..(length()-1)</code> inclusive.
	 * Using <code>length()</code> as the value of <code>endIndex</code>
	 * is allowed.
	 * The offset value can be positive or negative.
	 *
	 * @param beginIndex The beginning of the range (inclusive).
	 * @param endIndex The end of the range (exclusive).
	 * @return the number of characters.
	 * @throws IndexOutOfBoundsException if
	 * <code>beginIndex &gt; endIndex</code>
	 * or
	 * <code>beginIndex &lt; 0</code>
	 * or
	 * <code>endIndex &gt; length()</code>.
	 * @see Character#codePointCount(CharSequence, int, int)
	 */
	public int codePointCount(int beginIndex, int endIndex) {
		return Character.codePointCount(this, beginIndex, endIndex);
	}

	/**
	 * Returns the index which is the given number of code points offset
	 * from a position within this String.
	 *
	 * All surrogate pairs within the specified section are
	 * counted as one character.
	 *
	 * Valid indices are in the range <code>0..length()-1</code> inclusive.
	 *
	 * @param index The start of the text range.
	 * @param codePointOffset The offset in code point counts.
	 * @return the index within this text.
	 * @throws IndexOutOfBoundsException if index is negative or larger then
	 *         the length of this String, or if there are not enough codepoints
	 *         between <code>index</code> and the end of the String.
	 * @see Character#offsetByCodePoints(CharSequence, int, int)
	 */
	public int offsetByCodePoints(int index, int codePointOffset) {
		return Character.offsetByCodePoints(this, index, codePointOffset);
	}

	/**
	 * Copies the selected characters to a destination character array.
	 * @param srcBegin The first character in the source string to copy.
	 * @param srcEnd   The last character in the source string to copy.
	 * @param dst      The destination array.
	 * @param dstBegin The start index in the destination array.
	 * @throws NullPointerException            if destination array is null.
	 * @throws IndexOutOfBoundsException       if <code>srcBegin < 0</code>.
	 * @throws IndexOutOfBoundsException       if destination array is too small.
	 * @throws StringIndexOutOfBoundsException if <code>srcEnd > length()</code>.
	 * @throws StringIndexOutOfBoundsException if <code>srcBegin > srcEnd</code>.
	 */
	public void getChars(final int srcBegin, final int srcEnd, final char[] dst,
			     final int dstBegin) {
		final int dstEnd = dst.length;
		// The source range is checked before the destination, so a bad source range is reported as
		// StringIndexOutOfBoundsException even when the destination is also too small. The
		// subtraction form keeps dstBegin + count from overflowing.
		if (srcBegin < 0 || srcEnd < srcBegin || srcEnd > length()) {
			throw new StringIndexOutOfBoundsException();
		}
		final int count = srcEnd - srcBegin;
		if (dstBegin < 0 || count > dstEnd - dstBegin) {
			throw new ArrayIndexOutOfBoundsException();
		}
		copyChars(this, srcBegin, dst, dstBegin, count);
	}

	/**
	 * A Comparator that orders Strings by compareToIgnoreCase.  This
	 * comparator is serializable.
	 *
	 */
	private static class CaseInsensitiveComparator
		implements Comparator<String>, java.io.Serializable {

		private static final long serialVersionUID = 8575799808933029326L;

		/**
		 * Chars are equal if identical, equal after upper-casing, or equal after upper- then
		 * lower-casing. The first pair that still differs decides; otherwise the shorter string
		 * sorts first.
		 */
		public int compare(final String s1, final String s2) {
			final int n1 = s1.length();
			final int n2 = s2.length();

			final int min = Math.min(n1, n2);
			for (int i = 0; i < min; ++i) {
				final char c1 = s1.charAt(i);
				final char c2 = s2.charAt(i);
				if (c1 != c2) {
					char u1 = Character.toUpperCase(c1);
					char u2 = Character.toUpperCase(c2);
					if (u1 != u2) {
						u1 = Character.toLowerCase(u1);
						u2 = Character.toLowerCase(u2);
						if (u1 != u2) {
							return u1 - u2;
						}
					}
				}
			}
			return n1 - n2;
		}

		/** Replaces the de-serialized object. **/
		private Object readResolve()
		{
			// Deserialization yields the shared CASE_INSENSITIVE_ORDER instance instead of a new
			// comparator.
			return CASE_INSENSITIVE_ORDER;
		}
	}

	/**
	 * Copies the selected characters to a byte array, converting the characters
	 * to bytes with unicode being truncated to 8bit values.
	 * @param srcBegin The first character in the source string to copy.
	 * @param srcEnd   The last character in the source string to copy.
	 * @param buffer   The byte array into which the bytes should be copied.
	 * @param dstBegin The start index in the byte array.
	 * @throws NullPointerException            if destination array is null.
	 * @throws IndexOutOfBoundsException       if <code>srcBegin < 0</code>.
	 * @throws IndexOutOfBoundsException       if destination array is too small.
	 * @throws StringIndexOutOfBoundsException if <code>srcEnd > length()</code>.
	 * @throws StringIndexOutOfBoundsException if <code>srcBegin > srcEnd</code>.
	 * @deprecated Use {@link #getBytes(String)} instead.
	 */
	@Deprecated
	public void getBytes(final int srcBegin, final int srcEnd, final byte[] buffer,
			     final int dstBegin) {
		final int dstEnd = buffer.length;
		final int count = srcEnd - srcBegin;
		// Each char is truncated to its low eight bits, so U+0141 becomes 0x41; nothing is
		// substituted for chars above 0xFF.
		if (srcBegin < 0 || count < 0 || srcEnd > length()) {
			throw new StringIndexOutOfBoundsException();
		}
		if (dstBegin < 0 || srcEnd - srcBegin > dstEnd - dstBegin) {
			throw new ArrayIndexOutOfBoundsException();
		}
		for (int k = 0; k < count; ++k) {
			buffer[dstBegin + k] = (byte)(charAt(srcBegin + k) & 0xff);
		}
	}

	/**
	 * Encodes this string into a sequence of bytes using the given
	 * charset, storing the result into a new byte array.
	 *
	 * @param charsetName	the charset name
	 * @throws UnsupportedEncodingException
	 * 			if no support for the named charset is available
	 * @return The resulting byte array
	 */
	public byte[] getBytes(String charsetName) throws UnsupportedEncodingException {
		final char[] value = toCharArray();
		if (charsetName == null) {
			throw new NullPointerException();
		}
		return StringCoding.encode(charsetName, value, 0, value.length);
	}

	/**
	 * True for objects in heap or immortal memory; objects in scoped memory or any other area give
	 * false.
	 */
	private boolean inHeapOrImmortal(Object obj) {
	    MemoryArea ma = MemoryArea.getMemoryArea(obj);
	    return ma instanceof HeapMemory || ma instanceof ImmortalMemory;
	}

	/**
	 * Encodes this string into a sequence of bytes using the platform's
	 * default charset, storing the result into a new byte array.
	 * @return The resulting byte array.
	 */
	public byte[] getBytes() {
        Charset charset = defaultCharset();
        if (charset == null) {
			// ISO-8859-1 path: chars below 256 become the byte of the same value, all others
			// become '?'. Example: U+00E9 gives byte 0xE9, and U+20AC gives '?'.
			int len = length();
			byte[] b = new byte[len];
			for (int i = 0; i < len; i++) {
			    char c = charAt(i);
			    b[i] = (c < 256) ? (byte)c : (byte)'?';
			}
			return b;
		}
        return getBytes(charset);
	}

	/**
	 * Encodes this String into a sequence of bytes using the
	 * given charset, storing the result into a new byte array.
	 *
	 * @param  charset
	 *         The {@link java.nio.charset.Charset} to be used to encode
	 *         the <code>String</code>
	 * @return The resulting byte array
	 */
	public byte[] getBytes(Charset charset) {
		if (charset == null) {
			throw new NullPointerException("encoding can't be null");
		}
		char[] value = toCharArray();
		return StringCoding.encode(charset, value, 0, value.length);
	}


	/**
	 * Tests the string for equality with a specific object. The content of the string is checked for equalness.
	 * @param other The object to compare this <code>String</code> against.
	 * @return true if this String represents the same sequence of
	 * characters as {@code anObject}, false otherwise.
	 */
	public native boolean equals(Object other);



	/**
	 * Compares a <code>StringBuffer</code> to this <code>String</code>.
	 * It answers whether the <code>StringBuffer</code>'s content matches
	 * exactly that of this <code>String</code>.
	 *
	 * @param buffer
	 *            The string to compare this String against
	 * @return
	 *            Whether or not the string and <code>StringBuffer</code> match
	 */
	public boolean contentEquals(StringBuffer buffer) {
		return contentEquals((CharSequence)buffer);
	}

	private boolean nonSyncContentEquals(AbstractStringBuilder sb) {
	    // Reads the builder's backing array directly. That array may be longer than the builder's
	    // length, so the length check must come first and the loop must stop at n.
	    char v1[] = sb.getValue();
	    int n = length();
	    if (n != sb.length()) {
		return false;
	    }
	    for (int i = 0; i < n; i++) {
		if (charAt(i) != v1[i])
		    return false;
	    }
	    return true;
	}

	/**
	 * Compares a <code>CharSequence</code> to this <code>String</code>.
	 * It answers whether the <code>CharSequence</code>'s content matches
	 * exactly that of this <code>String</code>.
	 *
	 * @param cs
	 *            The CharSequence to compare this String against
	 * @return
	 *            Whether or not the CharSequence and the String match
	 */
	public boolean contentEquals(CharSequence cs) {
	    // handle the most likely well-known special cases
	    if (cs instanceof AbstractStringBuilder) {
		if (cs instanceof StringBuffer) {
		    // A StringBuffer is compared while holding its lock, so its content cannot change
		    // mid-comparison. A StringBuilder gets no such protection.
		    synchronized(cs) {
		       return nonSyncContentEquals((AbstractStringBuilder)cs);
		    }
		}
		return nonSyncContentEquals((AbstractStringBuilder)cs);
	    }
	    if (cs instanceof String) {
		return equals(cs);
	    }
	    // Argh, have to do it the slow way
	    int n = length();
	    if (n != cs.length()) {
		return false;
	    }
	    for (int i = 0; i < n; i++) {
		if (charAt(i) != cs.charAt(i)) {
		    return false;
		}
	    }
	    return true;
	}

	/**
	 * Tests the string for equality with the supplied <code>String</code>. If necessary, the
	 * characters are compared in upper and lower case.
	 * @param other object refers to this particular object.
	 * @return true, if the contents of the both strings are equal.
	 */
	public boolean equalsIgnoreCase(final String other) {
		// A null argument or a different length returns false without looking at any characters.
		// Characters are compared from the end. A pair matches if equal, equal after upper-casing,
		// or equal after lower-casing.
		int count = length();
		// cheap check first
		boolean result = other != null && count == other.length();
		// no need to do the expensive part if the strings don't match
		// then
		while (result && count > 0) {
			--count;
			final char c1 = charAt(count);
			final char c2 = other.charAt(count);
			result = c1 == c2
				|| (Character.toUpperCase(c1) == Character
						.toUpperCase(c2))
				|| (Character.toLowerCase(c1) == Character
						.toLowerCase(c2));
		}
		return result;
	}

	/**
	 * Compares the supplied String to this String using lexicographical
	 * ordering.
	 * @param other The <code>String</code> to compare against.
	 * @return <ul>
	 * <li>&lt;0 if this String is less than the other </li>
	 * <li>0 if the Strings are lexicographically equal</li>
	 * <li>&gt;0 if the second String is less than first </li>
	 * </ul>
	 */
	public native int compareTo(final String other);

	/**
	 * Compares the supplied String to this String using lexicographical
	 * ordering, ignoring case considerations.
	 * @param other The <code>String</code> to compare against.
	 * @return <ul>
	 * <li>&lt;0 if this <code>String</code> is less than the other </li>
	 * <li>0 if the Strings are lexicographically equal</li>
	 * <li>&gt;0 if the second <code>String</code> is less than first </li>
	 * </ul>
	 */
	public int compareToIgnoreCase(final String other) {
		// Each char is folded by upper-casing and then lower-casing, and the difference of the
		// first folded pair that differs is returned. A folded U+0131 and a folded 'i' count as
		// equal. When one string is a prefix of the other, the length difference decides.
		final int count = this.length();
		final int otherCount = other.length();
		final int min = count < otherCount ? count : otherCount;
		for (int i = 0; i < min; ++i) {
			final char c1 = Character.toLowerCase(Character.toUpperCase(charAt(i)));
			final char c2 = Character.toLowerCase(Character.toUpperCase(other.charAt(i)));
			if (c1 != c2 && !(c1 == '\u0131' && c2 == 'i')
				&& !(c2 == '\u0131' && c1 == 'i')) {
				return c1 - c2;
			}
		}
		return count - otherCount;
	}

	/**
	 * Tests whether a region of this string matches a region of the string passed
	 * in. The regions of text to compare are defined by start position and length.
	 * @param toffset The start position of this string to perform the comparison on.
	 * @param other   The string to compare.
	 * @param ooffset The start position of the other string.
	 * @param len     The number of characters to compare.
	 * @return true, if this region of text matches the other.
	 */
	public boolean regionMatches(final int toffset, final String other,
				     final int ooffset, final int len) {
		if (ooffset < 0 || toffset < 0) {
			return false;
		}
		// The lengths are widened to long so that length() - len cannot overflow when len is very
		// negative. A negative len passes these checks, and the loop below does not run, so the
		// result is true.
		if (toffset > (long) length() - len
				|| ooffset > (long) other.length() - len) {
			return false;
		}
		int i = len;
		while (i-- > 0) {
			if (charAt(toffset + i) != other.charAt(ooffset + i)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Tests whether a region of this string matches a region of the string passed
	 * in. The regions of text to compare are defined by start position and length.
	 * The comparison may optionally ignore anomalies in case.
	 * @param ignoreCase If true, case will be ignored during the comparison.
	 * @param toffset    The start position of this string to perform the comparison on.
	 * @param other      The string to compare.
	 * @param ooffset    The start position of the other string.
	 * @param len        The number of characters to compare.
	 * @return true, if this region of text matches the other.
	 */
	public boolean regionMatches(final boolean ignoreCase, final int toffset,
				     final String other, final int ooffset, final int len) {
		boolean match;
		if (!ignoreCase) {
			match = regionMatches(toffset, other, ooffset, len);
		} else {
			match = toffset >= 0 && ooffset >= 0
			        && toffset <= length() - len
			        && ooffset <= other.length() - len;
			int i2 = len;
			while (match && i2 > 0) {
				--i2;
				final char c1 = charAt(toffset + i2);
				final char c2 = other.charAt(ooffset + i2);
				match = c1 == c2
					|| (Character.toUpperCase(c1) == Character
							.toUpperCase(c2))
					|| (Character.toLowerCase(c1) == Character
							.toLowerCase(c2));
			}
		}
		return match;
	}

	/**
	 * Tests if this <code>String</code> starts with the specified prefix starting from the specified 
	 * index.
	 * @param prefix  prefix to check for
	 * @param toffset The starting offset.
	 * @return true if the Strings starts with the prefix.
	 */
	public boolean startsWith(final String prefix, final int toffset) {
	    // A negative toffset, or a prefix that does not fit, returns false through regionMatches
	    // rather than throwing.
	    return regionMatches(toffset, prefix, 0, prefix.length());
	}

	/**
	 * Tests if this <code>String</code> starts with the specified prefix.
	 * @param prefix prefix to check for.
	 * @return true if the String starts with the prefix.
	 */
	public boolean startsWith(final String prefix) {
	    return startsWith(prefix, 0);
	}

	/**
	 * Tests if this <code>String</code> ends with the specified suffix.
	 * @param suffix suffix to check for.
	 * @return true if the <code>String</code> ends with the suffix.
	 */
	public boolean endsWith(final String suffix) {
		// When the suffix is longer than this string, the start offset is negative and
		// regionMatches returns false. An empty suffix always matches.
		return regionMatches(length() - suffix.length(), suffix, 0, suffix
				.length());
	}

	/**
	 * Return a hashcode value for the <code>String</code>.
	 * @return The hashcode for this string.
	 */
	public native int hashCode();


	/**
         * Returns the position within the <code>String</code> of the specified
         * character. The search starts at position zero.
         * @param ch The <code>char</code> to check for.
         * @return The index of the character or -1 if there's no match.
         */
        public int indexOf(final int ch) {
                return indexOf(ch, 0);
        }

        /**
	 * Returns the position within the <code>String</code> of the
	 * specified character. The search starts from a given position
	 * within the <code>String</code>.
	 * @param ch        The character to search for.
	 * @param fromIndex The position to start from.
	 * @return The index of the character or -1 if there's no match.
	 */
	public int indexOf(final int ch, int fromIndex) {
		// A negative start is treated as 0; a start at or past the end finds nothing.
		if (fromIndex < 0) {
			fromIndex = 0;
		}
		final int count = length();
		// Values up to 0xFFFF are matched char by char, so a surrogate value can match one half of
		// a pair. Larger values are matched as whole code points, stepping over pairs, so they are
		// found only where a pair starts.
		if (ch <= 0xffff) {
			for (int i = fromIndex; i < count; ++i) {
				if (charAt(i) == ch) {
					return i;
				}
			}
		} else {
			for (int i = fromIndex; i < count; i = offsetByCodePoints(i, 1)) {
				if (codePointAt(i) == ch) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
         * Returns the position within the <code>String</code> of the last
         * occurrence of the specified character. The search starts at the
         * last character in the <code>String</code>.
         * @param ch The <code>char</code> to check for.
         * @return The index of the given character or -1 if it could not be found.
         */
        public int lastIndexOf(final int ch) {
                return lastIndexOf(ch, length());
        }

  
        /**
	 * Returns the position within the <code>String</code> of the last
	 * occurrence of the specified character. The search starts at a given
	 * position within the <code>String</code>.
	 * @param ch        The <code>char</code> to search for.
	 * @param fromIndex The index to start from. The search goes backwards from this position.
	 * @return The index of the given character or -1 if it could not be found.
	 */
	public int lastIndexOf(final int ch, int fromIndex) {
		// A fromIndex at or beyond the end is pulled back to the last index; a negative fromIndex
		// finds nothing.
		if (fromIndex >= length()) {
			fromIndex = length() - 1;
		}
		if (ch <= 0xffff) {
			for (int i = fromIndex; i >= 0; --i) {
				if (charAt(i) == ch) {
					return i;
				}
			}
		} else {
			for (int i = fromIndex; i >= 0; --i) {
				if (codePointAt(i) == ch) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Returns the index within this <code>String</code> of the first
	 * occurrence of the specified substring.
	 * @param str The substring to search for.
	 * @return The index of the match or -1 if no match could be found.
	 */
	public int indexOf(final String str) {
		return indexOf(str, 0);
	}

	/**
	 * Returns the index within this <code>String</code> of the first
	 * occurrence of the specified substring, starting at the given index.
	 * @param str       The substring to search for.
	 * @param fromIndex The index to start the search from.
	 * @return The index of the match or -1 if no match could be found.
	 */
	public int indexOf(final String str, final int fromIndex) {
		return indexOf(this, length(), str, fromIndex);
	}


	/**
	 * Returns the index within this <code>String</code> of the last
	 * occurrence of the specified substring.
	 * @param str The substring to search for.
	 * @return The index of the match or -1 if no match can be found.
	 */
	public int lastIndexOf(final String str) {
		return lastIndexOf(str, length());
	}

	/**
	 * Returns the index within this <code>String</code> of the last
	 * occurrence of the specified substring with a given search start
	 * position.
	 * @param str      The substring to search for.
	 * @param fromIndex The beginning index for the search.
	 * @return The index of the match or -1 if no match can be found.
	 */
	public int lastIndexOf(final String str, int fromIndex) {
		final int strCount = str.length();
		final int resCount = length();
		// The start is clamped so that the whole target fits: with length 5 and target length 2,
		// the search starts at 3 at the latest. A target longer than this string makes the start
		// negative, and -1 is returned.
		if (fromIndex > resCount - strCount) {
			fromIndex = resCount - strCount;
		}
		for (int i = fromIndex; i >= 0; i--) {
			int j = -1;
			// j starts at -1 and is checked against strCount before any char is compared, so an
			// empty target matches at the first position tried.
			do {
				++j;
				if (j == strCount) {
					return i;
				}
			} while (charAt(i + j) == str.charAt(j));
		}
		return -1;
	}

	/**
	 * Returns a substring of the current <code>String</code>, starting at a specified
	 * position and continuing to the end of the string.
	 * @param beginIndex The start index of the substring.
	 * @return The substring of this string as defined by the parameters.
	 */
	public String substring(final int beginIndex) {
		return substring(beginIndex, length());
	}


	/**
	 * Returns a substring of the current <code>String</code>, starting at a specified
	 * position and ending before a given end index.
	 * @param beginIndex The start index of the substring.
	 * @param endIndex   The end index of the substring.
	 * @return The substring of this string as defined by the parameters.
	 */
	public String substring(final int beginIndex, final int endIndex) {
		final int count = endIndex - beginIndex;
		final int oldCount = length();
		// Checks for a negative begin, an end past the length, and begin greater than end; the
		// message reports all three values.
		if (beginIndex < 0 || endIndex > oldCount || count < 0) {
			throw new StringIndexOutOfBoundsException("begin:"
					+ beginIndex + " end:" + endIndex + " length:" + oldCount);
		}
		final String result;
		// Only begin 0 with end length() makes count equal to the length. The string itself is
		// returned then, not a copy, so "abc".substring(0, 3) is the same instance.
		if (count == oldCount) {
			result = this;
		} else {
			final char[] res = new char[count];
			copyChars(this, beginIndex, res, 0, count);
			result = cast2string(res, count);
		}
		return result;
	}


	public CharSequence subSequence(int beginIndex, int endIndex) {
		return substring(beginIndex, endIndex);
	}


	/**
	 * Search for the first occurrence of the given sequence of char
	 * values as represented by a CharSequence,
	 * beginning at the specified index.
	 *
	 * @param   target       the characters being searched for.
	 * @param   fromIndex    the index to begin searching from.
	 * @return  the index of the match or -1 if there is none.
	 */
	protected int indexOfCharSequence(CharSequence target,
										int fromIndex) {

		final int cnt = this.length();
		final int tcnt = target.length();

		// An empty target matches at fromIndex itself, which is returned unchanged and not
		// range-checked.
		if (tcnt == 0) {
			return fromIndex;	// empty string will match everything
		}

		// The last candidate start is cnt - tcnt, so a target longer than this string skips the
		// loop and returns -1.
		for (int i = fromIndex; i <= cnt - tcnt; ++i) {
			int j = 0;
			while (charAt(i + j) == target.charAt(j)) {
				++j;
				if (j == tcnt) {
					return i;	// whole string has matched
				}
			}
		}
		return -1;
	}


	/**
	 * Concatenates another String onto this one.
	 * @param concatStr The String to concatenate.
	 * @return The original String with the second string concatenated to it.
	 */
	public String concat(final String concatStr) {
		final String resStr;
		final int count = this.length();
		final int concatCount = concatStr.length();
		// When either side is empty, the other operand is returned as is, so the result may be
		// identical to concatStr or to this.
		if (count == 0) {
			resStr = concatStr;
		} else if (concatCount == 0) {
			resStr = this;
		} else {
			final int newCount = count + concatCount;
			final char[] newValue = new char[newCount];
			for (int i = 0; i < count; ++i) {
				newValue[i] = this.charAt(i);
			}
			for (int i = 0; i < concatCount; ++i) {
				newValue[count + i] = concatStr.charAt(i);
			}
			resStr = cast2string(newValue, newCount);
		}
		return resStr;
	}

	/**
	 * Replaces all occurrences of a given target character with a specified replacement character.
	 * @param target The original character to replace.
	 * @param newChar The new character to replace <code>target</code>.
	 * @return The modified string.
	 */
	public String replace(final char target, final char newChar) {
		final int count = length();
		char[] newValue = null;
		for (int i = 0; i < count; ++i) {
			final char c = charAt(i);
			if (c == target) {
				// The copy is made only at the first match; when the target never occurs, the
				// original instance is returned.
				if (newValue == null) {
					newValue = this.toCharArray();
				}
				newValue[i] = newChar;
			}
		}
		return newValue == null ? this : cast2string(newValue, count);
	}

	/**
	 * Tests if this <code>String</code> matches a given regular expression.
	 * @param regex The regular expression to test.
	 * @return true, if the entire <code>String</code> matches the regular expression.
	 */
	public boolean matches(final String regex) {
		// Pattern.matches requires the whole string to match, not just a part of it.
		return Pattern.matches(regex, this);
	}

	/**
	 * Tests if this <code>String</code> contains the specified substring.
	 * @param substring The substring to test.
	 * @return true, if the CharSequence exists in this string.
	 */
	public boolean contains(CharSequence substring) {
		return indexOfCharSequence(substring, 0) >= 0;
	}

	/**
	 * Replaces the first occurrences of substrings matching a given regular expression
	 * by a specified replacement string.
	 * @param regex       The regular expression to match.
	 * @param replacement The replacement string.
	 * @return the modified <code>String</code>.
	 */
	public String replaceFirst(final String regex,
				   final String replacement) {
		return Pattern.compile(regex).matcher(this)
			.replaceFirst(replacement);
	}

	/**
	 * Replaces all the occurrences of substrings matching a given regular
	 * expression by a specified replacement string.
	 * @param regex       The regular expression to match.
	 * @param replacement The replacement string.
	 * @return The modified String.
	 */
	public String replaceAll(final String regex, final String replacement) {
		return Pattern.compile(regex).matcher(this)
			.replaceAll(replacement);
	}

	/**
	 * Replaces all the occurrences of substrings matching a literal string
	 * with another literal string.
	 * @param target The string containing the target substring.
	 * @param replacement The replacement string.
	 * @return The modified String.
	 */
	public String replace(CharSequence target, CharSequence replacement) {
		// The target is compiled as a literal pattern and the replacement is quoted, so regex
		// metacharacters, '$' and '\' in either are taken literally.
		return Pattern.compile(target.toString(),
				Pattern.LITERAL).matcher(this).replaceAll(
				Matcher.quoteReplacement(replacement.toString()));
	}

	/**
	 * Splits this String into substrings along occurrences of substrings matching
	 * a given regular expression. The method invokes {@link Pattern#split(CharSequence, int)},
	 * passing it the regular expression and the given limit.
	 * @param regex The regular expression to match.
	 * @param limit The desired maximum array length.
	 * @return The array of strings created by splitting this String around matches of the
	 * given regular expression.
	 */
	public String[] split(final String regex, final int limit) {
		// Short circuit on the chance that the regexp isn't really a regexp:
		// a single non-meta character or a backslash followed by a
		// non-alphanumeric character, in both cases no surrogate.
		// See description of Pattern.compile to decide if that is the case.
		int i = 0;
		final int count = regex.length();
		char c;
		// Fast path: the separator is either a single character that is not a regex metacharacter,
		// or a backslash followed by a character that is neither a digit nor an ASCII letter, and
		// in both cases not a surrogate. Each (x - lo) | (hi - x) term is negative exactly when x
		// is outside lo..hi. For '-' the digit term has ('-' - '0') = -3, so it passes; for '5'
		// both halves are non-negative and the fast path is refused. c is assigned inside the
		// first two clauses, and the surrogate test at the end reads that value.
		if (((count == 1 && ".$|()[{^?*+\\".indexOf(c = regex.charAt(0)) == -1)
		    || (count == 2 
			&& regex.charAt(0) == '\\' 
			&& (((c = regex.charAt(1)) - '0') | ('9' - c)) < 0
			&& ((c - 'a') | ('z' - c)) < 0
			&& ((c - 'A') | ('Z' - c)) < 0))
		    && (c < '\ud800' || c > '\udfff')) {
			ArrayList<String> result = new ArrayList<String>();
			int start = 0;
			// A positive limit caps the number of elements; zero or a negative limit means no cap.
			boolean limitReached = limit > 0;
			while((i = indexOf(c, start)) != -1) {
				// Once limit - 1 pieces are collected, the whole remainder, separators included,
				// becomes the last element. With limit 2, "a,b,c" gives ["a", "b,c"].
				if (limitReached && result.size() >= limit - 1) {
					result.add(substring(start, length()));
					start = length();
					break;
				} else {
					result.add(substring(start, i));
					start = i + 1;
				}
			}
			/* No separator was found. */
			if (start == 0) {
				// start stays 0 only when no separator occurred, because every match moves it to
				// at least 1. The string itself is then the only element.
				return new String[]{this};
			}
			/* Add the rest unless the limit has already been filled. */
			if (!limitReached || result.size() < limit) {
				result.add(substring(start, length()));
			}
			/* A limit of 0 (see split(String)) removes trailing empty strings. */
			if(limit == 0) {
				/* Remove all trailing empty strings */
				int index = result.size();
				// Example: "a,b,,".split(",") first collects ["a", "b", "", ""]. The two trailing
				// empty strings are removed here, leaving ["a", "b"].
				while(index > 0 && result.get(--index).length() == 0) {
					result.remove(index);
				}
			}
			return result.toArray(new String[result.size()]);
		} else {
			// Every other regex goes through a compiled Pattern, which applies the same limit
			// rules.
			return Pattern.compile(regex).split(this, limit);			
		}
	}

	/**
	 * Splits this String into substrings along occurrences of substrings matching
	 * a given regular expression. The method invokes {@link #split(String, int)},
	 * passing it the regular expression and a limit of 0.
	 * @param regex The regular expression to match.
	 * @return The array of strings created by splitting this String
	 * around matches of the given regular expression.
	 */
	public String[] split(final String regex) {
		return split(regex, 0);
	}

	/**
	 * Returns a new String composed of copies of the CharSequence
	 * elements joined together with a copy of the specified delimiter.
	 *
	 * <blockquote>For example,
	 * <pre>
	 *     String message = String.join("-", "Java", "is", "cool");
	 *     // message returned is: "Java-is-cool"
	 * </pre></blockquote>
	 *
	 * Note that if an element is null, then "null" is added.
	 *
	 * @param  delimiter
	 *         the delimiter that separates each element
	 * @param  elements
	 *         the elements to join together.
	 *
	 * @return a new String that is composed from the elements argument
	 */
	public static String join(CharSequence delimiter, CharSequence... elements) {
		Objects.requireNonNull(delimiter);
		Objects.requireNonNull(elements);
		StringJoiner joiner = new StringJoiner(delimiter);
		for (CharSequence cs: elements) {
			joiner.add(cs);
		}
		return joiner.toString();
	}

	/**
	 * Returns a new String composed of copies of the CharSequence
	 * elements joined together with a copy of the specified delimiter.
	 *
	 * <blockquote>For example,
	 * <pre>
	 *     List<String> strings = new LinkedList<>();
	 *     strings.add("Java");strings.add("is");
	 *     strings.add("cool");
	 *     String message = String.join(" ", strings);
	 *     // message returned is: "Java is cool"
	 *
	 *     Set<String> strings = new LinkedHashSet<>();
	 *     strings.add("Java"); strings.add("is");
	 *     strings.add("very"); strings.add("cool");
	 *     String message = String.join("-", strings);
	 *     // message returned is: "Java-is-very-cool"
	 * </pre></blockquote>
	 *
	 * Note that if an individual element is null, then "null" is added.
	 *
	 * @param  delimiter
	 *         a sequence of characters that is used to separate each
	 *         of the {@code elements} in the resulting String
	 * @param  elements
	 *         An {@code Iterable} that will have its {@code elements}
	 *         joined together.
	 *
	 * @return a new {@code String} that is composed from the {@code elements}
	 *         argument
	 */
	public static String join(CharSequence delimiter,
							  Iterable<? extends CharSequence> elements) {
		Objects.requireNonNull(delimiter);
		Objects.requireNonNull(elements);
		StringJoiner joiner = new StringJoiner(delimiter);
		for (CharSequence cs: elements) {
			joiner.add(cs);
		}
		return joiner.toString();
	}


	/**
	 * Transforms all the chars in this <code>String</code> to lower case.
	 * @param locale A locale of the given <code>String</code>
	 * @return The original <code>String</code> converted to lower case.
	 */
	 public String toLowerCase(Locale locale) {
		 if (locale == null) {
			 throw new NullPointerException();
		 }

		 int firstUpper;
		 final int len = length();

		 /* Now check if there are any characters that need to be changed. */
		 scan: {
			 // Leaving the scan without breaking returns this, because no code point changes. A
			 // break leaves firstUpper at the first char that changes, and everything before it is
			 // copied unchanged.
			 for (firstUpper = 0 ; firstUpper < len; ) {
				 char c = charAt(firstUpper);
				 if ((c >= Character.MIN_HIGH_SURROGATE)
						 && (c <= Character.MAX_HIGH_SURROGATE)) {
					 int supplChar = codePointAt(firstUpper);
					 if (supplChar != Character.toLowerCase(supplChar)) {
						 break scan;
					 }
					 firstUpper += Character.charCount(supplChar);
				 } else {
					 if (c != Character.toLowerCase(c)) {
						 break scan;
					 }
					 firstUpper++;
				 }
			 }
			 return this;
		 }

		 char[] result = new char[len];
		 int resultOffset = 0;
		 for (int i = 0; i < firstUpper; i++) {
			 result[i] = charAt(i);  /* Just copy the first few
											   * lowerCase characters. */
		 }

		 /* Now, convert all remaining characters. */
		 String lang = locale.getLanguage();
		 // check the language directly without creating a String
		 boolean localeDependent =
				 (lang == "tr" || lang == "az" || lang == "lt");
		 int srcCount;
		 for (int i = firstUpper; i < len; i += srcCount) {
			 int c = charAt(i);
			 int lowerCaseCh;
			 if ((c >= Character.MIN_HIGH_SURROGATE)
					 && (c <= Character.MAX_HIGH_SURROGATE)) {
				 c = codePointAt(i);
				 srcCount = Character.charCount(c);
			 } else {
				 srcCount = 1;
			 }
			 if (localeDependent ||
					 c == '\u03A3' ||  /* GREEK CAPITAL LETTER SIGMA */
					 c == '\u0130') {  /* LATIN CAPITAL LETTER I WITH DOT ABOVE */
				 lowerCaseCh = ConditionalSpecialCasing.toLowerCaseEx(this, i, locale);
			 } else {
				 lowerCaseCh = Character.toLowerCase(c);
			 }
			 // -1 means the mapping is more than one char, and a value of 65536 or more needs a
			 // surrogate pair; both take the slower path below.
			 if (lowerCaseCh != -1 && lowerCaseCh < 65536) {
				 result[i+resultOffset] = (char)lowerCaseCh;
			 } else {
				 char[] lowerCaseCharArray;
				 if (lowerCaseCh == -1) {
					 lowerCaseCharArray = ConditionalSpecialCasing.toLowerCaseCharArray(this, i, locale);

				 } else if (srcCount == 2) {
					 // A two-char source maps to at most two chars, so toChars writes in place
					 // without growing the array, and resultOffset changes by 0 or -1.
					 resultOffset += Character.toChars(lowerCaseCh, result, i + resultOffset) - srcCount;
					 continue;

				 } else {
					 lowerCaseCharArray = Character.toChars(lowerCaseCh);
				 }

				 /* Grow result if needed */
				 int mapLen = lowerCaseCharArray.length;
				 // Example: U+0130 in an English locale lowers to two chars, 'i' followed by
				 // U+0307. That gives mapLen 2 against srcCount 1, so the array grows by one and
				 // resultOffset becomes 1.
				 if (mapLen > srcCount) {
					 char[] result2 = new char[result.length + mapLen - srcCount];
					 // Only the part already written, i + resultOffset chars, is carried over;
					 // later iterations fill the rest.
					 System.arraycopy(result, 0, result2, 0, i + resultOffset);
					 result = result2;
				 }
				 for (int x = 0; x < mapLen; ++x) {
					 result[i + resultOffset + x] = lowerCaseCharArray[x];
				 }
				 resultOffset += (mapLen - srcCount);
			 }
		 }
		 // len + resultOffset is the number of chars written. It is smaller than result.length
		 // when a pair shrank to a single char.
		 return cast2string(result, len + resultOffset);
	}

	/**
	 * Transforms all the chars in this <code>String</code> to lower case. The
	 * default local is used.
	 * @return The original <code>String</code> converted to lower case.
	 */
	public String toLowerCase() {
		return toLowerCase(Locale.getDefault());
	}

	/**
	 * Transforms all the chars in this <code>String</code> to upper case.
	 * @param locale A locale of the given <code>String</code>
	 * @return The original <code>String</code> converted to upper case.
	 */
	public String toUpperCase(Locale locale) {
		if (locale == null) {
			throw new NullPointerException();
		}

		int firstLower;
		final int len = length();

		/* Now check if there are any characters that need to be changed. */
		scan: {
			for (firstLower = 0 ; firstLower < len; ) {
				int c = charAt(firstLower);
				int srcCount;
				if ((c >= Character.MIN_HIGH_SURROGATE)
						&& (c <= Character.MAX_HIGH_SURROGATE)) {
					c = codePointAt(firstLower);
					srcCount = Character.charCount(c);
				} else {
					srcCount = 1;
				}
				// toUpperCaseEx returns -1 when the upper case is longer than one char, so a char
				// like 'ß' ends the scan.
				int upperCaseChar = Character.toUpperCaseEx(c);
				if ((upperCaseChar == -1)
						|| (c != upperCaseChar)) {
					break scan;
				}
				firstLower += srcCount;
			}
			return this;
		}

		/* result may grow, so i+resultOffset is the write location in result */
		int resultOffset = 0;
		char[] result = new char[len];

		/* Just copy the first few upperCase characters. */
		for (int i = 0; i < firstLower; i++) {
			result[i] = charAt(i);
		}

		String lang = locale.getLanguage();
		// check the language directly without creating a String
		boolean localeDependent =
				(lang == "tr" || lang == "az" || lang == "lt");

		/* Now, convert all remaining characters. */
		for (int i = firstLower; i < len; ) {
			int c = charAt(i);
			int srcCount;
			if ((c >= Character.MIN_HIGH_SURROGATE)
					&& (c <= Character.MAX_HIGH_SURROGATE)) {
				c = codePointAt(i);
				srcCount = Character.charCount(c);
			} else {
				srcCount = 1;
			}
			int upperCaseCh;
			// For Turkish, Azerbaijani and Lithuanian, every code point goes through the
			// locale-aware mapping, with the same reference test on lang as above.
			if (localeDependent) {
				upperCaseCh = ConditionalSpecialCasing.toUpperCaseEx(this, i, locale);
			} else {
				upperCaseCh = Character.toUpperCaseEx(c);
			}
			if ((upperCaseCh != -1)
					&& (upperCaseCh < 65536)) {
				result[i + resultOffset] = (char)upperCaseCh;
			} else {
				char[] upperCaseCharArray;
				// -1 means a multi-char mapping: 'ß' becomes "SS", so mapLen 2 against srcCount 1
				// grows the array by one.
				if (upperCaseCh == -1) {
					if (localeDependent) {
						upperCaseCharArray =
								ConditionalSpecialCasing.toUpperCaseCharArray(this, i, locale);
					} else {
						upperCaseCharArray = Character.toUpperCaseCharArray(c);
					}
				} else if (srcCount == 2) {
					resultOffset += Character.toChars(upperCaseCh, result, i + resultOffset) - srcCount;
					// This branch skips the common increment at the end of the loop, so it
					// advances i itself.
					i += srcCount;
					continue;
				} else {
					upperCaseCharArray = Character.toChars(upperCaseCh);
				}

				/* Grow result if needed */
				int mapLen = upperCaseCharArray.length;
				if (mapLen > srcCount) {
					char[] result2 = new char[result.length + mapLen - srcCount];
					System.arraycopy(result, 0, result2, 0, i + resultOffset);
					result = result2;
				}
				for (int x = 0; x < mapLen; ++x) {
					result[i + resultOffset + x] = upperCaseCharArray[x];
				}
				resultOffset += (mapLen - srcCount);
			}
			i += srcCount;
		}

		return cast2string(result, len + resultOffset);
	}

	/**
	 * Transforms all the chars in this <code>String</code> to upper case. The
	 * default local is used.
	 * @return A copy of the <code>String</code> with all the characters upper case.
	 */
	public String toUpperCase() {
		return toUpperCase(Locale.getDefault());
	}

	/**
	 * Copies the <code>String</code>, while ignoring all leading and trailing
	 * characters less than or equal to a space.
	 * @return The trimmed <code>String</code>.
	 */
	public String trim() {
		int start = 0;
		int end = length();
		// Anything up to ' ' (U+0020), control characters included, is stripped from both ends.
		// When nothing is stripped, substring returns this; an all-blank string yields the empty
		// range start == end.
		while (start < end && charAt(start) <= ' ') {
			++start;
		}
		while (start < end && charAt(end - 1) <= ' ') {
			--end;
		}
		return substring(start, end);
	}

	/**
	 * A string and therefore itself <code>String</code>.
	 */
	public String toString() {
		return this;
	}

	/**
	 * The character-content of the <code>String</code> as an array of characters.
	 * @return the array.
	 */
	public char[] toCharArray() {
		final int count = length();
		final char[] result = new char[count];
		copyChars(this, 0, result, 0, count);
		return result;
	}

	/**
	 * Returns a String representing the <code>Object</code>. For
	 * <code>null</code> the string <code>"null"</code> is returned.
	 * @param object The <code>Object</code> to convert.
	 * @return A <code>String</code> representing the object's content.
	 */
	public static String valueOf(final Object object) {
		return object == null ? "null" : object.toString();
	}

	/**
	 * Returns a String representing the character array. The content of the character array is used.
	 * @param data The character array.
	 * @return The string representing a copy of the given character array.
	 */
	public static String valueOf(final char[] data) {
		return valueOf(data, 0, data.length);
	}

	/**
	 * Returns a String representing the character array. The content of the character array is used.
	 * @param data The character array.
	 * @return The string representing a copy of the given character array.
	 */
	public static String copyValueOf(final char[] data) {
		return valueOf(data);
	}


	/**
	 * Returns a String representing the character array. The content of the character array is used, an offset into the
	 * array and an amount to copy are added.
	 * @param data   The character array to be used.
	 * @param offset The offset into the character array.
	 * @param count  The amount of characters to copy.
	 * @return The string representing a copy of the data in the seleected region of the character array.
	 */
	public static String valueOf(final char[] data,
				     final int offset, final int count) {
		// Same checks as the char[] constructor, but count 0 is not special-cased, so offset ==
		// data.length with count 0 still gives an empty string.
		if (offset < 0) {
			throw new StringIndexOutOfBoundsException(offset);
		}
		if (count < 0) {
			throw new StringIndexOutOfBoundsException(count);
		}
		if (offset > data.length - count) {
			throw new StringIndexOutOfBoundsException(offset + count);
		}
		final char[] result = new char[count];
		copyChars(data, offset, result, 0, count);
		return cast2string(result, count);
	}


	/**
	 * Returns a String representing the character array. The content of the character array is used, an offset into the
	 * array and an amount to copy are added.
	 * @param data   The character array to be used.
	 * @param offset The offset into the character array.
	 * @param count  The amount of characters to copy.
	 * @return The string representing a copy of the data in the seleected region of the character array.
	 */
	public static String copyValueOf(final char[] data,
					 final int offset, final int count) {
		return valueOf(data, offset, count);
	}

	/**
	 * Returns a String representing the <code>boolean</code> value.
	 * @param value <code>boolean</code> value to be converted.
	 * @return <code>String</code> representing the <code>boolean</code> value. For true
	 * <code>"true"</code> and for <code>false</code> <code>"false"</code> is returned.
	 */
	public static String valueOf(final boolean value) {
		return value ? "true" : "false";
	}

	/**
	 * Returns a String representing the <code>char</code> value.
	 * @param value <code>char</code> value to be converted.
	 * @return The character represented as a <code>String</code>.
	 */
	public static String valueOf(final char value) {
		String retString;
		// Only values below 128 are cached, and only when the current allocation area is not
		// scoped. So the cache array and its entries are never created while scoped memory is
		// current. Concurrent first calls may each create a string for the same char, so callers
		// must not rely on the returned instance being unique.
		if(value < 128 && !(LowLevelRTSJ.getMemoryArea() instanceof ScopedMemory)) {
			String[] charStrings = char_valueOf;
			if (charStrings == null) {
				charStrings = new String[128];
				char_valueOf = charStrings;
			}
			retString = charStrings[value];
			if (retString == null) {
				retString = new String(value);
				charStrings[value] = retString;
			}
		} else {
			retString = new String(value);
		}
		return retString;
	}

	/**
	 * Returns a String representing the <code>int</code> value.
	 * @param value <code>int</code> value to be converted.
	 * @return The integer represented as a <code>String</code>.
	 */
	public static String valueOf(final int value) {
		return Integer.toString(value);
	}

	/**
	 * Returns a String representing the <code>long</code> value.
	 * @param value <code>long</code> value to be converted.
	 * @return The long integer represented as a <code>String</code>.
	 */
	public static String valueOf(final long value) {
		return Long.toString(value);
	}

	/**
	 * Returns a String representing the <code>float</code> value.
	 * @param value <code>float</code> value to be converted.
	 * @return The floating point number represented as a <code>String</code>.
	 */
	public static String valueOf(final float value) {
		return Float.toString(value);
	}

	/**
	 * Returns a String representing the <code>double</code> value.
	 * @param value <code>double</code> value to be converted.
	 * @return The floating point number represented as a <code>String</code>.
	 */
	public static String valueOf(final double value) {
		return Double.toString(value);
	}


	/**
	 * Clones this string and its content if the content is not immortal. If
	 * one creates an immortal copy of an immortal string then the original string
	 * is returned.
	 */
	private String immortalClone() {
		final String imm;
		// An immortal string is returned as is, so interning an immortal string does not copy it.
		if(MemoryArea.getMemoryArea(this) == ImmortalMemory.instance()) {
			imm = this;
		} else {
			// The no-heap flag is cleared for the heap allocation below and restored in finally,
			// whatever happens in between.
			final boolean wasNHT =
				LowLevelRTSJ.setIsNoHeapThread(false);
			try {
				final int len = this.length();
				// The char array is allocated explicitly in heap memory, whatever the current
				// allocation context, before makeImmortal0 produces the immortal clone from it.
				final char[] val = (char[])HeapMemory.instance().newArray(Class.getPrimitiveClass('C'), len);
				for(int i = 0; i < len; ++i) {
					val[i] = this.charAt(i);
				}
				imm = (String)makeImmortal0(cast2string(val, len));
			} finally {
				LowLevelRTSJ.setIsNoHeapThread(wasNHT);
			}
		}
		return imm;
	}


	/**
	 * Returns the canonical instance of this string. Strings in scoped
	 * memory are first cloned into immortal memory; strings not yet
	 * interned are entered as an immortal clone.
	 */
	public String intern() {
		// Strings in scoped memory are first copied to immortal memory, and that copy is interned
		// in their place. The shared table only ever receives results of immortalClone(), so it
		// never refers to an object that dies with its scope. Otherwise the native lookup is tried
		// first, and only a miss takes the lock below.
		final String result;
		if(MemoryArea.getMemoryArea(this) instanceof ScopedMemory) {
			result = immortalClone().intern();
		} else {
			String found = findInternedSystemString();
			if (found != null) {
				return found;
			}

			// The no-heap flag is cleared so this thread may touch heap objects while it uses the
			// table. The finally block restores the previous value even when an exception escapes.
			final boolean wasNHT =
				LowLevelRTSJ.setIsNoHeapThread(false);
			try {
				// All lookups and insertions into the shared set happen under the lock on the heap
				// memory object. The toBeAdded hand-off below also depends on this lock, since
				// another thread could otherwise overwrite the field before run() reads it.
				synchronized (HeapMemory.instance()) {
					found = interned.get(this);
					if (found != null) {
						result = found;
					} else {
						final String immortalString = immortalClone();
						// run() takes no argument, so the string to enter is passed through this
						// field, and run() clears it afterwards.
						interned.toBeAdded = immortalString;
						// The map entry has to be created in heap memory. When the current
						// allocation context is some other area, the insertion runs inside the
						// heap area; otherwise it runs directly.
						if(LowLevelRTSJ.getMemoryArea()
						   != HeapMemory.instance()) {
							HeapMemory.instance().executeInArea(interned);
						} else {
							interned.run();
						}
						// The caller gets the immortal copy, not this string, and later interns of
						// an equal string find and return that same copy.
						result = immortalString;
					}
				}
			} finally {
				LowLevelRTSJ.setIsNoHeapThread(wasNHT);
			}
		}
		return result;
	}

	/**
	 * Returns a formatted string using the default locale.
	 * @param format the format String
	 * @param args the Object[] of arguments used in format.
	 * @return the formatted String
	 * @throws NullPointerException  if the format String is null
	 * @throws IllegalFormatException if format String is invalid or other
	 * format arguments are not convertible to their corresponding
	 * Formatter.format types.
	 * @see java.util.Formatter
	 */
	public static String format(String format, Object... args) {
		return new Formatter().format(format, args).toString();
	}

	/**
	 * Returns a formatted string using the specified locale.
	 * @param loc locale for formatting. If null, locale is not used.
	 * @param format the format String
	 * @param args the Object[] of arguments used in format.
	 * @return the formatted String
	 * @throws NullPointerException  if the format String is null
	 * @throws IllegalFormatException if format String is invalid or other
	 * format arguments are not convertible to their corresponding
	 * Formatter.format types.
	 * @see java.util.Formatter
	 */
	public static String format(Locale loc, String format, Object... args) {
		return new Formatter(loc).format(format, args).toString();
	}


	/**
	 * Checks if this string is empty.
	 * @return <code>true</code> if the string contains no character, <code>false</code> otherwise.
	 */
	public boolean isEmpty() {
		return length() == 0;
	}

	/**
	 * Returns null to mean the default charset is ISO-8859-1, which getBytes() encodes inline. The
	 * result is computed once and kept in the two static fields. If the default charset is
	 * unavailable, the VM exits with status 1.
	 */
	private static Charset defaultCharset() {
		if (defaultCharsetIsISO_8859_1) {
			return null;
		} else if (defaultCharset == null) {
		    try {
			defaultCharset = Charset.defaultCharset();
		    } catch (UnsupportedCharsetException e) {
			Debug.println("*** error: default charset (set via -Dfile.encoding) and fallback charset not available: "+e.toString());
			System.exit(1);
		    }

			// The name is checked once here, so every later call returns early through the flag
			// without touching the Charset.
			defaultCharsetIsISO_8859_1 =
				defaultCharset.name().equals("ISO-8859-1");
			if (defaultCharsetIsISO_8859_1) {
				return null;
			}
		}
		return defaultCharset;
	}

	/**
	 * Returns the position of the first occurrence of the target string
	 * within the first <code>str_count</code> characters of the source,
	 * starting the search at the specified fromIndex.
	 * @param str The source string or character array.
	 * @param str_count The count of characters in the source.
	 * @param tar The target string.
	 * @param fromIndex Index to start at.
	 * @return the position of the substring starting at the specified
	 * index, or -1, if there is no such substring.
	 */
	static native int indexOf(Object str, int str_count, String tar, int fromIndex);

	/**
	 * Version of lastIndexOf that works directly on a primitive char[]
	 * without copying it to a string.
	 * Returns the index of the last occurence of the specified char
	 * sequence, or -1 if the subsequence does not occur in the input.
	 * @param str The original string.
	 * @param str_count The count of characters in the original string.
	 * @param tar The target string.
	 * @param fromIndex Index to start at.
	 * @return the position of the substring starting at the specified
	 * index, or -1, if there is no such substring.
	 */
	static int lastIndexOf(char[] str, int str_count, String tar,
			       int fromIndex) {
		// Same clamping and empty-target rule as lastIndexOf(String, int), but it reads the raw
		// array and treats only the first str_count chars as content.
		final int target_count = tar.length();
		if (fromIndex > str_count - target_count) {
			fromIndex = str_count - target_count;
		}

		for (int i = fromIndex; i >= 0; i--) {
			int j = -1;
			do {
				++j;
				if (j == target_count) {
					return i;
				}
			} while (str[i + j] == tar.charAt(j));
		}
		return -1;
	}

	void getChars(final char[] target, final int offset) {
		final int count = length();
		final int targetLimit = target.length;
		int j = offset;
		
		// Throws when the whole string does not fit from offset on; the entire string is always
		// copied.
		if (targetLimit - j < count) {
			throw new ArrayIndexOutOfBoundsException();
		}

		copyChars(this, 0, target, j, count);
	}

/**
 * Comparator behind CASE_INSENSITIVE_ORDER; it delegates to compareToIgnoreCase.
 */
private static class CIO implements Comparator<String>, java.io.Serializable {
	static final long serialVersionUID = -33801923424489217L;

	public int compare(String s1, String s2) {
		return s1.compareToIgnoreCase(s2);
	}

	/** Replaces the de-serialized object. **/
	private Object readResolve()
	{
		// Deserialization yields the shared CASE_INSENSITIVE_ORDER instance instead of a new
		// comparator.
		return CASE_INSENSITIVE_ORDER;
	}
}

/**
 * The set of interned strings. Values are weak references to their own keys, so the map holds
 * nothing strongly. An entry disappears once its string is otherwise unreachable, and get()
 * returns null if the reference was already cleared.
 */
private static class WeakSet implements Runnable {

	private final WeakHashMap<String, WeakReference> data
		= new WeakHashMap<String, WeakReference>();

	String toBeAdded;

	WeakSet() {
	}

	String get(String key) {
		final WeakReference ref = data.get(key);
		String result = null;
		if(ref != null) {
			result = (String)ref.get();
		}
		return result;
	}

	void enter(String key) {
		data.put(key, new WeakReference(key));
	}

	public void run() {
		enter(toBeAdded);
		// Cleared so that the field does not keep the last added string reachable.
		toBeAdded = null;
	}
}

static class GetBytesCacheEntry{
	final String value_;
	final byte[] result_;
	final HashMap map_;

	GetBytesCacheEntry(String s, byte[] b, HashMap map) {
		value_ = s;
		result_ = b;
		map_ = map;
	}
}

}
