/*
 * Unit tests for four text utilities: parsing durations into nanoseconds, parsing set literals
 * into bit sets and int arrays, a checksum of five int words, and fixed-width number and byte-size
 * formatting. Each test feeds literal inputs and compares them with hand-computed results, so a
 * change to a unit factor, byte order or scaling rule shows up here.
 */
package com.norrerel.util;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.BitSet;

import org.junit.Test;

/** TimeParser, BitSetParser, CheckSum and Formatter. */
public class TextToolsTest {

  @Test
  public void timeParserReadsDurations() {
    // Results are in nanoseconds: 10ms is 10 × 1,000,000 = 10,000,000.
    assertEquals(10000000L, TimeParser.parseTimeUnit64("10ms"));
    assertEquals(2L * 3600 * 1000000000L, TimeParser.parseTimeUnit64("2h"));
    // A year counts as 365.2425 days: 365.2425 × 86,400 = 31,556,952 seconds, then times 10^9.
    assertEquals(31556952000000000L, TimeParser.parseTimeUnit64("1year"));
    // A number without a unit comes back unchanged.
    assertEquals(7, TimeParser.parseTimeUnit("7"));
    // The arguments are option name, value, minimum, maximum and default; 5ms lies within
    // 1ms..10ms and is returned as 5,000,000.
    assertEquals(5000000, TimeParser.parseTime("opt", "5ms", "1ms", "10ms", 0));
    // A null value with no bounds gives back the default, 3.
    assertEquals(3, TimeParser.parseTime("opt", null, null, null, 3));
  }

  @Test
  public void timeParserRefusesBadTimes() {
    for (String bad : new String[] { "abc", "5 parsecs", "3000000a" }) {
      try {
        // The second argument must start the error message, and the catch checks for that.
        TimeParser.parseTimeUnit64(bad, "test");
        fail(bad + " accepted");
      } catch (IllegalTimeFormatException expected) {
        assertTrue(expected.getMessage().startsWith("test"));
      }
    }
    try {
      // 20ms is above the 10ms maximum, so the call must throw.
      TimeParser.parseTime("opt", "20ms", "1ms", "10ms", 0);
      fail("out of range accepted");
    } catch (IllegalTimeFormatException expected) {
    }
  }

  @Test
  public void bitSetParserReadsSets() {
    BitSet bits = BitSetParser.asBitSet("{0,2,3}");
    assertEquals("{0, 2, 3}", bits.toString());
    // The array keeps the written order, 3 before 0, rather than sorting it.
    assertArrayEquals(new int[] { 3, 0 }, BitSetParser.asIntArray("{3,0}"));
    try {
      // The braces are required, so a bare list with a range is refused.
      BitSetParser.asBitSet("0,2-3");
      fail("set without braces accepted");
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void checkSumDigestsBytesIntsAndStrings() {
    byte[] data = new byte[150];
    for (int i = 0; i < data.length; i++) {
      // The values are i × 7 truncated to a byte, so the data is not uniform.
      data[i] = (byte) (i * 7);
    }
    CheckSum whole = new CheckSum();
    whole.write(data);
    CheckSum parts = new CheckSum();
    // The data goes in as pieces of 3, then 70, then 77 single bytes (3 + 70 + 77 = 150), and must
    // digest the same as one write.
    parts.write(data, 0, 3);
    parts.write(data, 3, 70);
    for (int i = 73; i < data.length; i++) {
      parts.write(data[i]);
    }
    int[] sum = whole.checkSum();
    assertArrayEquals(sum, parts.checkSum());
    // checkSum32 folds the five words of checkSum together by XOR.
    assertEquals(sum[0] ^ sum[1] ^ sum[2] ^ sum[3] ^ sum[4], whole.checkSum32());

    CheckSum other = new CheckSum();
    // A change to the last byte alone must change the digest.
    data[149]++;
    other.write(data);
    assertFalse(Arrays.equals(sum, other.checkSum()));

    CheckSum ints = new CheckSum();
    // These writes must digest the same bytes as the array below: the int as 01 02 03 04 in
    // big-endian order, the long as 01 to 08, and "A" as two bytes, 0 and 65.
    ints.write(0x01020304);
    ints.write(0x0102030405060708L);
    ints.write("A");
    CheckSum bytes = new CheckSum();
    bytes.write(new byte[] { 1, 2, 3, 4, 1, 2, 3, 4, 5, 6, 7, 8, 0, 65 });
    assertEquals(bytes.checkSum64(), ints.checkSum64());
  }

  @Test
  public void formatterAlignsAndScales() {
    assertEquals("  42", Formatter.format(4, 42));
    // At width 6, 2048 fits in bytes, and the unit column is two wide, so "B" is followed by a
    // space.
    assertEquals("2048B ", Formatter.formatBytes(6, 2048));
    // At width 5, "2048B " would take 6 characters, so the value scales to KB and is
    // right-aligned.
    assertEquals("  2KB", Formatter.formatBytes(5, 2048));
    // 3 << 20 is 3,145,728 bytes, too wide for 6 characters in bytes, so it becomes exactly
    // 3072KB.
    assertEquals("3072KB", Formatter.formatBytes(6, 3L << 20));
    // At width 5, even 3072KB is too wide, so the value scales on to MB.
    assertEquals("  3MB", Formatter.formatBytes(5, 3L << 20));
  }
}
