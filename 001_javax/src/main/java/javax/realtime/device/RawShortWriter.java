package javax.realtime.device;

import javax.realtime.OffsetOutOfBoundsException;

/**
 * The {@link RawShortWriter RawShortWriter} interface allows writing shorts to
 * a section of raw memory.
 *
 **/
public interface RawShortWriter extends RawMemory {
  /**
   * Sets a 16-bit short with the specified value.
   *
   * @param value The value to store at the address.
   */
  public void setShort(short value);

  /**
   * Sets a 16-bit short with the specified index and value.
   *
   * @param index The index of the short to write.
   * @param value The value to write.
   * @throws OffsetOutOfBoundsException if the index overruns the range of the region.
   */
  public void setShort(int index, short value)
    throws OffsetOutOfBoundsException;

  /**
   * Perform a batch write of shorts from the array. This will copy
   * the data in <tt>buffer</tt> to the memory region starting at
   * <tt>index</tt>. If there is insufficent space to perform the entire
   * write operation the maximum number will be written with no exceptions thrown
   * with the return value indicating the number actually written.
   *
   * @param index  The sequence of shorts to be written starts at this offset from
   * the start of the region.
   * @param buffer  The array from which the shorts are read.
   * @return the number of shorts written. This may be less than the length of
   * the buffer if there wasn't enough space in the region.
   * @throws NullPointerException  if <tt>buffer</tt> is <code>null</code>.
   * @throws OffsetOutOfBoundsException If <tt>index</tt> is not a valid
   * offset in the region.
   */
  public int set(int index, short[] buffer)
    throws OffsetOutOfBoundsException, NullPointerException;

  /**
   * Perform a batch write of shorts from a subrange of the array. This will copy
   * up to <tt>count</tt> shorts from the array starting at <tt>start</tt> to the memory
   * region starting at <tt>index</tt>. If there is insufficent space to perform
   * the entire write operation the maximum number will be written with no exceptions
   * thrown with the return value indicating the number actually written.
   *
   * @param index  The sequence of shorts to be written starts at this offset from
   * the start of the region.
   * @param buffer  The array of shorts to be written.
   * @param start  The index into <tt>buffer</tt> of the first short to be written.
   * @param count  The maximum number of shorts to be written.
   * @return the number of shorts written.
   * @throws NullPointerException if <tt>buffer</tt> is <code>null</code>.
   * @throws OffsetOutOfBoundsException If <tt>index < 0</tt> or <tt>index >= size</tt>.
   * @throws ArrayIndexOutOfBoundsException If <tt>start</tt> is not a valid
   * index into the array.
   * @throws IllegalArgumentException if count is negative.
   */
  public int set(int index, short[] buffer, int start, int count)
    throws OffsetOutOfBoundsException, ArrayIndexOutOfBoundsException,
    IllegalArgumentException, NullPointerException;
}
