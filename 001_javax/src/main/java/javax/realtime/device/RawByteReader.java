package javax.realtime.device;

import javax.realtime.OffsetOutOfBoundsException;

/**
 * The {@link RawByteReader RawByteReader} interface allows reading bytes
 * from a section of raw memory.
 *
 **/
public interface RawByteReader extends RawMemory {
  /**
   * Gets an 8-bit byte value starting at the first address.
   *
   * @return A signed byte from the first byte of the range.
   */
  public byte getByte();

  /**
   * Gets an 8-bit byte with the specified index.
   *
   * @param index The byte offset from the address in the range to return.
   * @return A signed byte from the range.
   * @throws OffsetOutOfBoundsException if the offset overruns the range of the region.
   */
  public byte getByte(int index) throws OffsetOutOfBoundsException;

  /**
   * Perform a batch read of bytes into an array.
   *
   * @param index  The sequence of bytes to be read starts at byte offset
   * <tt>index</tt> from the start of the region.
   * @param buffer  The array that receives the bytes.
   * @return the number of bytes read.
   * @throws NullPointerException if <tt>buffer</tt> is <code>null</code>.
   * @throws OffsetOutOfBoundsException If <tt>index < 0</tt> or <tt>index >= size</tt>.
   */
  public int get(int index, byte[] buffer)
    throws OffsetOutOfBoundsException, NullPointerException;

  /**
   * Perform a batch read of bytes into a subrange of an array.
   *
   * @param index  The sequence of bytes to be read starts at byte offset
   * <tt>index</tt> from the start of the region.
   * @param buffer  The array that receives the bytes.
   * @param start  The index into <tt>buffer</tt> of the first byte to be stored.
   * @param count  The maximum number of bytes to be read.
   * @return the number of bytes read.
   * @throws NullPointerException if <tt>buffer</tt> is <code>null</code>.
   * @throws OffsetOutOfBoundsException If <tt>index < 0</tt> or <tt>index >= size</tt>.
   * @throws ArrayIndexOutOfBoundsException If <tt>start</tt> is not a valid
   * index into the buffer array.
   * @throws IllegalArgumentException if count is negative.
   */
  public int get(int index, byte[] buffer, int start, int count)
    throws OffsetOutOfBoundsException, ArrayIndexOutOfBoundsException,
    IllegalArgumentException, NullPointerException;
}
