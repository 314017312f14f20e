package javax.realtime.device;

import javax.realtime.OffsetOutOfBoundsException;

/**
 * The {@link RawLongReader RawLongReader} interface allows reading longs
 * from a section of raw memory.
 *
 **/
public interface RawLongReader extends RawMemory {
  /**
   * Gets a 64-bit long value starting at the first address.
   *
   * @return A signed long from the start of the range.
   */
  public long getLong();

  /**
   * Gets a 64-bit long with the specified index.
   *
   * @param index The index of the long in the range to return.
   * @return A signed long from the range.
   * @throws OffsetOutOfBoundsException if the index overruns the range of the region.
   */
  public long getLong(int index) throws OffsetOutOfBoundsException;

  /**
   * Perform a batch read of longs into an array.
   *
   * @param index  The sequence of longs to be read starts at offset
   * <tt>index</tt> from the start of the region.
   * @param buffer  The array that receives the longs.
   * @return the number of longs read.
   * @throws NullPointerException if <tt>buffer</tt> is <code>null</code>.
   * @throws OffsetOutOfBoundsException If <tt>index < 0</tt> or <tt>index >= size</tt>.
   */
  public int get(int index, long[] buffer)
    throws OffsetOutOfBoundsException, NullPointerException;

  /**
   * Perform a batch read of longs into a subrange of an array.
   *
   * @param index  The sequence of longs to be read starts at offset
   * <tt>index</tt> from the start of the region.
   * @param buffer  The array that receives the longs.
   * @param start  The index into <tt>buffer</tt> of the first long to be stored.
   * @param count  The maximum number of longs to be read.
   * @return the number of longs read.
   * @throws NullPointerException if <tt>buffer</tt> is <code>null</code>.
   * @throws OffsetOutOfBoundsException If <tt>index < 0</tt> or <tt>index >= size</tt>.
   * @throws ArrayIndexOutOfBoundsException If <tt>start</tt> is not a valid
   * index into the buffer array.
   * @throws IllegalArgumentException if count is negative.
   */
  public int get(int index, long[] buffer, int start, int count)
    throws OffsetOutOfBoundsException, ArrayIndexOutOfBoundsException,
    IllegalArgumentException, NullPointerException;
}
