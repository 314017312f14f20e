package javax.realtime.device;

import javax.realtime.OffsetOutOfBoundsException;

/**
 * The {@link RawShortReader RawShortReader} interface allows reading shorts
 * from a section of raw memory.
 *
 **/
public interface RawShortReader extends RawMemory {
  /**
   * Gets a 16-bit short value starting at the first address.
   *
   * @return A signed short from the start of the range.
   */
  public short getShort();

  /**
   * Gets a 16-bit short with the specified index.
   *
   * @param index The index of the short in the range to return.
   * @return A signed short from the range.
   * @throws OffsetOutOfBoundsException if the index overruns the range of the region.
   */
  public short getShort(int index) throws OffsetOutOfBoundsException;

  /**
   * Perform a batch read of shorts into an array.
   *
   * @param index  The sequence of shorts to be read starts at offset
   * <tt>index</tt> from the start of the region.
   * @param buffer  The array that receives the shorts.
   * @return the number of shorts read.
   * @throws NullPointerException if <tt>buffer</tt> is <code>null</code>.
   * @throws OffsetOutOfBoundsException If <tt>index < 0</tt> or <tt>index >= size</tt>.
   */
  public int get(int index, short[] buffer)
    throws OffsetOutOfBoundsException, NullPointerException;

  /**
   * Perform a batch read of shorts into a subrange of an array.
   *
   * @param index  The sequence of shorts to be read starts at offset
   * <tt>index</tt> from the start of the region.
   * @param buffer  The array that receives the shorts.
   * @param start  The index into <tt>buffer</tt> of the first short to be stored.
   * @param count  The maximum number of shorts to be read.
   * @return the number of shorts read.
   * @throws NullPointerException if <tt>buffer</tt> is <code>null</code>.
   * @throws OffsetOutOfBoundsException If <tt>index < 0</tt> or <tt>index >= size</tt>.
   * @throws ArrayIndexOutOfBoundsException If <tt>start</tt> is not a valid
   * index into the buffer array.
   * @throws IllegalArgumentException if count is negative.
   */
  public int get(int index, short[] buffer, int start, int count)
    throws OffsetOutOfBoundsException, ArrayIndexOutOfBoundsException,
    IllegalArgumentException, NullPointerException;
}
