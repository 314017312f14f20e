package javax.realtime.device;

import javax.realtime.OffsetOutOfBoundsException;
import javax.realtime.SizeOutOfBoundsException;

/**
 * The MemoryMappedRawInt class allows access to 32-bit ints in a section
 * of memory mapped memory.
 *
 **/
final class MemoryMappedRawInt implements RawInt {
  private static final int TYPE_SIZE = 4;

  private final long base_;
  private final int size_;
  private final int stride_;

  MemoryMappedRawInt(final long base, final int size, final int stride) {
    base_ = MemoryMappedRegionFactory.map(base, (size * stride) << 2);
    if (base_ == 0) {
      throw new SizeOutOfBoundsException("Unable to map " + base + " to " +
                                         ((size * stride) << 2));
    }
    size_ = size;
    stride_ = stride;
  }

  /**
   * Get the mapped base address of the range.
   *
   * @return the base address
   */
  @Override
  public final long getAddress() { return base_; }

  /**
   * Get the number of elements in the range. This was specified as a
   * parameter to the factory.
   *
   * @return the number of elements in the range
   */
  @Override
  public final int getSize() { return size_; }

  /**
   * Get the stride of the range. This was specified as a
   * parameter to the factory.
   *
   * @return the stride of the range
   */
  @Override
  public final int getStride() { return stride_; }

  /**
   * Gets an 32-bit int value starting at the first address.
   *
   * @return A signed int from the start of the range.
   */
  @Override
  public final int getInt() { return get(base_); }

  /**
   * Gets an 32-bit int with the specified index.
   *
   * @param index The index of the int in the range to return.
   * @return A signed int from the range.
   * @throws OffsetOutOfBoundsException if the index overruns the range of the region.
   */
  @Override
  public int getInt(final int index) throws OffsetOutOfBoundsException {
    if ((index >= 0) && (index < size_)) {
      return get(base_ + (index * stride_ * TYPE_SIZE));
    } else {
      throw new OffsetOutOfBoundsException("Offset " + index + " is out of range 0 to " +
                                           size_ + " - 1.");
    }
  }

  /**
   * Perform a batch read of ints into an array. At most as many ints are
   * read as fit into the buffer and remain in the region.
   *
   * @param offset  The sequence of ints to be read starts at this int offset from
   * the start of the region.
   * @param buffer  The array that receives the ints.
   * @return the number of ints read.
   * @throws NullPointerException if <tt>buffer</tt> is <code>null</code>.
   * @throws OffsetOutOfBoundsException If <tt>offset < 0</tt> or <tt>offset >= size</tt>.
   */
  @Override
  public int get(int offset, int[] buffer)
    throws OffsetOutOfBoundsException, IllegalArgumentException {
    if ((offset < 0) || (offset >= size_)) {
      throw new OffsetOutOfBoundsException("Bad offset: " + offset);
    }

    int count = 0;
    int amount = Math.min(buffer.length, size_ - offset);
    long address = base_ + (offset * stride_ * TYPE_SIZE);

    while (count < amount) {
      buffer[count] = get(address);
      count++;
      address += stride_ * TYPE_SIZE;
    }

    return (amount);
  }

  /**
   * Perform a batch read of ints into a subrange of an array.
   *
   * @param offset  The sequence of ints to be read starts at this int offset from
   * the start of the region.
   * @param buffer  The array that receives the ints.
   * @param start  The index into <tt>buffer</tt> of the first int to be stored.
   * @param count  The maximum number of ints to be read.
   * @return the number of ints read.
   * @throws NullPointerException if <tt>buffer</tt> is <code>null</code>.
   * @throws OffsetOutOfBoundsException If <tt>offset < 0</tt> or <tt>offset >= size</tt>.
   * @throws ArrayIndexOutOfBoundsException If <tt>start</tt> is not a valid
   * index into the buffer array.
   * @throws IllegalArgumentException if count is negative.
   */
  @Override
  public int get(int offset, int[] buffer, int start, int count)
    throws NullPointerException, OffsetOutOfBoundsException,
    ArrayIndexOutOfBoundsException, IllegalArgumentException {
    if ((offset < 0) || (offset >= size_)) {
      throw new OffsetOutOfBoundsException("Bad offset: " + offset);
    }

    if ((start < 0) || (start >= buffer.length)) {
      throw new ArrayIndexOutOfBoundsException("Bad start: " + start);
    }

    if (count < 0) {
      throw new IllegalArgumentException("Count may not be null.");
    }

    int amount = Math.min(Math.min(count, buffer.length - start), size_ - offset);

    long address = base_ + (offset * stride_ * TYPE_SIZE);
    int end = start + amount;

    while (start < end) {
      buffer[start] = get(address);
      start += 1;
      address += stride_ * TYPE_SIZE;
    }

    return (amount);
  }

  private native int get(long address);

  /**
   * Sets an 32-bit int with the specified value.
   *
   * @param value The value to store at the address.
   */
  @Override
  public void setInt(final int value) { set(base_, value); }

  /**
   * Sets an 32-bit int with the specified index and value.
   *
   * @param index The index of the int to write.
   * @param value The value to write.
   * @throws OffsetOutOfBoundsException if the index overruns the range of the region.
   */
  @Override
  public void setInt(final int index, final int value)
    throws OffsetOutOfBoundsException, NullPointerException {
    if ((index >= 0) && (index < size_)) {
      set(base_ + (index * stride_ * TYPE_SIZE), value);
    } else {
      throw new OffsetOutOfBoundsException("Offset " + index + " is out of range 0 to " +
                                           size_ + " - 1.");
    }
  }

  /**
   * Perform a batch write of ints from the array. This will copy
   * the data in <tt>buffer</tt> to the memory region starting at
   * <tt>offset</tt>. If there is insufficent space to perform the entire
   * write operation the maximum number will be written with no exceptions thrown
   * with the return value indicating the number actually written.
   *
   * @param offset  The sequence of ints to be written starts at this offset from
   * the start of the region.
   * @param buffer  The array from which the ints are read.
   * @return the number of ints written. This may be less than the length of
   * the buffer if there wasn't enough space in the region.
   * @throws NullPointerException  if <tt>buffer</tt> is <code>null</code>.
   * @throws OffsetOutOfBoundsException If <tt>offset</tt> is not a valid
   * index in the region.
   */
  @Override
  public int set(int offset, int[] buffer)
    throws OffsetOutOfBoundsException, NullPointerException {
    if ((offset < 0) || (offset >= size_)) {
      throw new OffsetOutOfBoundsException("Bad offset: " + offset);
    }

    int count = 0;
    int amount = Math.min(buffer.length, size_ - offset);
    long address = base_ + (offset * stride_ * TYPE_SIZE);

    while (count < amount) {
      set(address, buffer[count]);
      count++;
      address += stride_ * TYPE_SIZE;
    }

    return (amount);
  }

  /**
   * Perform a batch write of ints from a subrange of the array. This will copy
   * up to <tt>count</tt> ints from the array starting at <tt>start</tt> to the memory
   * region starting at <tt>offset</tt>. If there is insufficent space to perform
   * the entire write operation the maximum number will be written with no exceptions
   * thrown with the return value indicating the number actually written.
   *
   * @param offset  The sequence of ints to be written starts at this offset from
   * the start of the region.
   * @param buffer  The array of ints to be written.
   * @param start  The index into <tt>buffer</tt> of the first int to be written.
   * @param count  The maximum number of ints to be written.
   * @return the number of ints written.
   * @throws NullPointerException if <tt>buffer</tt> is <code>null</code>.
   * @throws OffsetOutOfBoundsException If <tt>offset < 0</tt> or <tt>offset >= size</tt>.
   * @throws ArrayIndexOutOfBoundsException If <tt>start</tt> is not a valid
   * index into the array.
   * @throws IllegalArgumentException if count is negative.
   */
  @Override
  public int set(int offset, int[] buffer, int start, int count)
    throws NullPointerException, OffsetOutOfBoundsException,
    ArrayIndexOutOfBoundsException, IllegalArgumentException {
    if ((offset < 0) || (offset >= size_)) {
      throw new OffsetOutOfBoundsException("Bad offset: " + offset);
    }

    if ((start < 0) || (start >= buffer.length)) {
      throw new ArrayIndexOutOfBoundsException("Bad start: " + start);
    }

    if (count < 0) {
      throw new IllegalArgumentException("Count may not be null.");
    }

    int amount = Math.min(Math.min(count, buffer.length - start), size_ - offset);
    long address = base_ + (offset * stride_ * TYPE_SIZE);
    int end = start + amount;

    while (start < end) {
      set(address, buffer[start]);
      start += 1;
      address += stride_ * TYPE_SIZE;
    }

    return (amount);
  }

  private native void set(long address, int value);
}
