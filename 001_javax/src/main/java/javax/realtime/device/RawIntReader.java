package javax.realtime.device;

import javax.realtime.OffsetOutOfBoundsException;

/**
 * The {@link RawIntReader RawIntReader} interface allows reading ints
 * from a section of raw memory.
 *
 **/
public interface RawIntReader extends RawMemory {
  /**
   * Gets an 32-bit int value starting at the first address.
   *
   * @return A signed int from the start of the range.
   */
  public int getInt();

  /**
   * Gets an 32-bit int with the specified index.
   *
   * @param index The index of the int in the range to return.
   * @return A signed int from the range.
   * @throws OffsetOutOfBoundsException if the index overruns the range of the region.
   */
  public int getInt(int index) throws OffsetOutOfBoundsException;

  /**
   * Perform a batch read of ints into an array.
   *
   * @param index  The sequence of ints to be read starts at offset
   * <tt>index</tt> from the start of the region.
   * @param buffer  The array that receives the ints.
   * @return the number of ints read.
   * @throws NullPointerException if <tt>buffer</tt> is <code>null</code>.
   * @throws OffsetOutOfBoundsException If <tt>index < 0</tt> or <tt>index >= size</tt>.
   */
  public int get(int index, int[] buffer)
    throws OffsetOutOfBoundsException, NullPointerException;

  /**
   * Perform a batch read of ints into a subrange of an array.
   *
   * @param index  The sequence of ints to be read starts at offset
   * <tt>index</tt> from the start of the region.
   * @param buffer  The array that receives the ints.
   * @param start  The index into <tt>buffer</tt> of the first int to be stored.
   * @param count  The maximum number of ints to be read.
   * @return the number of ints read.
   * @throws NullPointerException if <tt>buffer</tt> is <code>null</code>.
   * @throws OffsetOutOfBoundsException If <tt>index < 0</tt> or <tt>index >= size</tt>.
   * @throws ArrayIndexOutOfBoundsException If <tt>start</tt> is not a valid
   * index into the buffer array.
   * @throws IllegalArgumentException if count is negative.
   */
  public int get(int index, int[] buffer, int start, int count)
    throws OffsetOutOfBoundsException, ArrayIndexOutOfBoundsException,
    IllegalArgumentException, NullPointerException;
}
