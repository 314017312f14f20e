package javax.realtime.device;

/**
 * The {@link RawMemory RawMemory} interface is the base of all accessors of
 * a range of raw memory: elements of one size, <tt>size</tt> of them, one
 * every <tt>stride</tt> elements from the start address.
 *
 **/
public interface RawMemory {
  /**
   * Get the (mapped) start address of the range.
   *
   * @return the start address
   */
  public long getAddress();

  /**
   * Get the number of elements in the range.
   *
   * @return the number of elements
   */
  public int getSize();

  /**
   * Get the distance between two accessed elements, in elements (1 for a
   * contiguous range).
   *
   * @return the stride
   */
  public int getStride();
}
