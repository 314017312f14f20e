package javax.realtime.device;

import javax.realtime.OffsetOutOfBoundsException;

/**
 * The {@link RawFloatReader RawFloatReader} interface allows reading floats
 * from a section of raw memory.
 *
 **/
public interface RawFloatReader extends RawMemory {
  /**
   * Gets an 32-bit float value starting at the first address.
   *
   * @return A float from the start of the range.
   */
  public float getFloat();

  /**
   * Gets an 32-bit float with the specified index.
   *
   * @param index The index of the float in the range to return.
   * @return A float from the range.
   * @throws OffsetOutOfBoundsException if the index overruns the range of the region.
   */
  public float getFloat(int index) throws OffsetOutOfBoundsException;

  /**
   * Perform a batch read of floats into an array.
   *
   * @param index  The sequence of floats to be read starts at offset
   * <tt>index</tt> from the start of the region.
   * @param buffer  The array that receives the floats.
   * @return the number of floats read.
   * @throws NullPointerException if <tt>buffer</tt> is <code>null</code>.
   * @throws OffsetOutOfBoundsException If <tt>index < 0</tt> or <tt>index >= size</tt>.
   */
  public int get(int index, float[] buffer)
    throws OffsetOutOfBoundsException, NullPointerException;

  /**
   * Perform a batch read of floats into a subrange of an array.
   *
   * @param index  The sequence of floats to be read starts at offset
   * <tt>index</tt> from the start of the region.
   * @param buffer  The array that receives the floats.
   * @param start  The index into <tt>buffer</tt> of the first float to be stored.
   * @param count  The maximum number of floats to be read.
   * @return the number of floats read.
   * @throws NullPointerException if <tt>buffer</tt> is <code>null</code>.
   * @throws OffsetOutOfBoundsException If <tt>index < 0</tt> or <tt>index >= size</tt>.
   * @throws ArrayIndexOutOfBoundsException If <tt>start</tt> is not a valid
   * index into the buffer array.
   * @throws IllegalArgumentException if count is negative.
   */
  public int get(int index, float[] buffer, int start, int count)
    throws OffsetOutOfBoundsException, ArrayIndexOutOfBoundsException,
    IllegalArgumentException, NullPointerException;
}
