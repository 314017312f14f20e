package javax.realtime.device;

import javax.realtime.OffsetOutOfBoundsException;

/**
 * The {@link RawDoubleReader RawDoubleReader} interface allows reading
 * doubles from a section of raw memory.
 *
 **/
public interface RawDoubleReader extends RawMemory {
  /**
   * Gets an 64-bit double value starting at the first address.
   *
   * @return A double from the start of the range.
   */
  public double getDouble();

  /**
   * Gets an 64-bit double with the specified index.
   *
   * @param index The index of the double in the range to return.
   * @return A double from the range.
   * @throws OffsetOutOfBoundsException if the index overruns the range of the region.
   */
  public double getDouble(int index) throws OffsetOutOfBoundsException;

  /**
   * Perform a batch read of doubles into an array.
   *
   * @param index  The sequence of doubles to be read starts at offset
   * <tt>index</tt> from the start of the region.
   * @param buffer  The array that receives the doubles.
   * @return the number of doubles read.
   * @throws NullPointerException if <tt>buffer</tt> is <code>null</code>.
   * @throws OffsetOutOfBoundsException If <tt>index < 0</tt> or <tt>index >= size</tt>.
   */
  public int get(int index, double[] buffer)
    throws OffsetOutOfBoundsException, NullPointerException;

  /**
   * Perform a batch read of doubles into a subrange of an array.
   *
   * @param index  The sequence of doubles to be read starts at offset
   * <tt>index</tt> from the start of the region.
   * @param buffer  The array that receives the doubles.
   * @param start  The index into <tt>buffer</tt> of the first double to be stored.
   * @param count  The maximum number of doubles to be read.
   * @return the number of doubles read.
   * @throws NullPointerException if <tt>buffer</tt> is <code>null</code>.
   * @throws OffsetOutOfBoundsException If <tt>index < 0</tt> or <tt>index >= size</tt>.
   * @throws ArrayIndexOutOfBoundsException If <tt>start</tt> is not a valid
   * index into the buffer array.
   * @throws IllegalArgumentException if count is negative.
   */
  public int get(int index, double[] buffer, int start, int count)
    throws OffsetOutOfBoundsException, ArrayIndexOutOfBoundsException,
    IllegalArgumentException, NullPointerException;
}
