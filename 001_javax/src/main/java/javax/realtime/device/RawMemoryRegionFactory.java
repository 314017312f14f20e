package javax.realtime.device;

import javax.realtime.MemoryTypeConflictException;
import javax.realtime.OffsetOutOfBoundsException;
import javax.realtime.SizeOutOfBoundsException;
import javax.realtime.UnsupportedPhysicalMemoryException;

/**
 * The {@link RawMemoryRegionFactory RawMemoryRegionFactory} interface is
 * implemented by the factories of raw memory accessors for one
 * {@link RawMemoryRegion region} of memory; they are registered with the
 * {@link RawMemoryFactory}.
 *
 **/
public interface RawMemoryRegionFactory {
  /**
   * Find out which region of memory this factory serves.
   *
   * @return the region
   */
  public RawMemoryRegion getRegion();

  /**
   * Creates an accessor for reading and writing bytes of the region's memory.
   *
   * @param base The base address of the range.
   * @param size The number of elements in the range.
   * @param stride The distance between two elements, in elements.
   * @return a new RawByte covering the range.
   */
  public RawByte createRawByte(long base, int size, int stride)
    throws SecurityException, OffsetOutOfBoundsException,
    SizeOutOfBoundsException, UnsupportedPhysicalMemoryException,
    MemoryTypeConflictException;

  /**
   * Creates an accessor for reading bytes of the region's memory.
   *
   * @param base The base address of the range.
   * @param size The number of elements in the range.
   * @param stride The distance between two elements, in elements.
   * @return a new RawByteReader covering the range.
   */
  public RawByteReader createRawByteReader(long base, int size, int stride)
    throws SecurityException, OffsetOutOfBoundsException,
    SizeOutOfBoundsException, UnsupportedPhysicalMemoryException,
    MemoryTypeConflictException;

  /**
   * Creates an accessor for writing bytes of the region's memory.
   *
   * @param base The base address of the range.
   * @param size The number of elements in the range.
   * @param stride The distance between two elements, in elements.
   * @return a new RawByteWriter covering the range.
   */
  public RawByteWriter createRawByteWriter(long base, int size, int stride)
    throws SecurityException, OffsetOutOfBoundsException,
    SizeOutOfBoundsException, UnsupportedPhysicalMemoryException,
    MemoryTypeConflictException;

  /**
   * Creates an accessor for reading and writing shorts of the region's memory.
   *
   * @param base The base address of the range.
   * @param size The number of elements in the range.
   * @param stride The distance between two elements, in elements.
   * @return a new RawShort covering the range.
   */
  public RawShort createRawShort(long base, int size, int stride)
    throws SecurityException, OffsetOutOfBoundsException,
    SizeOutOfBoundsException, UnsupportedPhysicalMemoryException,
    MemoryTypeConflictException;

  /**
   * Creates an accessor for reading shorts of the region's memory.
   *
   * @param base The base address of the range.
   * @param size The number of elements in the range.
   * @param stride The distance between two elements, in elements.
   * @return a new RawShortReader covering the range.
   */
  public RawShortReader createRawShortReader(long base, int size, int stride)
    throws SecurityException, OffsetOutOfBoundsException,
    SizeOutOfBoundsException, UnsupportedPhysicalMemoryException,
    MemoryTypeConflictException;

  /**
   * Creates an accessor for writing shorts of the region's memory.
   *
   * @param base The base address of the range.
   * @param size The number of elements in the range.
   * @param stride The distance between two elements, in elements.
   * @return a new RawShortWriter covering the range.
   */
  public RawShortWriter createRawShortWriter(long base, int size, int stride)
    throws SecurityException, OffsetOutOfBoundsException,
    SizeOutOfBoundsException, UnsupportedPhysicalMemoryException,
    MemoryTypeConflictException;

  /**
   * Creates an accessor for reading and writing ints of the region's memory.
   *
   * @param base The base address of the range.
   * @param size The number of elements in the range.
   * @param stride The distance between two elements, in elements.
   * @return a new RawInt covering the range.
   */
  public RawInt createRawInt(long base, int size, int stride)
    throws SecurityException, OffsetOutOfBoundsException,
    SizeOutOfBoundsException, UnsupportedPhysicalMemoryException,
    MemoryTypeConflictException;

  /**
   * Creates an accessor for reading ints of the region's memory.
   *
   * @param base The base address of the range.
   * @param size The number of elements in the range.
   * @param stride The distance between two elements, in elements.
   * @return a new RawIntReader covering the range.
   */
  public RawIntReader createRawIntReader(long base, int size, int stride)
    throws SecurityException, OffsetOutOfBoundsException,
    SizeOutOfBoundsException, UnsupportedPhysicalMemoryException,
    MemoryTypeConflictException;

  /**
   * Creates an accessor for writing ints of the region's memory.
   *
   * @param base The base address of the range.
   * @param size The number of elements in the range.
   * @param stride The distance between two elements, in elements.
   * @return a new RawIntWriter covering the range.
   */
  public RawIntWriter createRawIntWriter(long base, int size, int stride)
    throws SecurityException, OffsetOutOfBoundsException,
    SizeOutOfBoundsException, UnsupportedPhysicalMemoryException,
    MemoryTypeConflictException;

  /**
   * Creates an accessor for reading and writing longs of the region's memory.
   *
   * @param base The base address of the range.
   * @param size The number of elements in the range.
   * @param stride The distance between two elements, in elements.
   * @return a new RawLong covering the range.
   */
  public RawLong createRawLong(long base, int size, int stride)
    throws SecurityException, OffsetOutOfBoundsException,
    SizeOutOfBoundsException, UnsupportedPhysicalMemoryException,
    MemoryTypeConflictException;

  /**
   * Creates an accessor for reading longs of the region's memory.
   *
   * @param base The base address of the range.
   * @param size The number of elements in the range.
   * @param stride The distance between two elements, in elements.
   * @return a new RawLongReader covering the range.
   */
  public RawLongReader createRawLongReader(long base, int size, int stride)
    throws SecurityException, OffsetOutOfBoundsException,
    SizeOutOfBoundsException, UnsupportedPhysicalMemoryException,
    MemoryTypeConflictException;

  /**
   * Creates an accessor for writing longs of the region's memory.
   *
   * @param base The base address of the range.
   * @param size The number of elements in the range.
   * @param stride The distance between two elements, in elements.
   * @return a new RawLongWriter covering the range.
   */
  public RawLongWriter createRawLongWriter(long base, int size, int stride)
    throws SecurityException, OffsetOutOfBoundsException,
    SizeOutOfBoundsException, UnsupportedPhysicalMemoryException,
    MemoryTypeConflictException;

  /**
   * Creates an accessor for reading and writing floats of the region's memory.
   *
   * @param base The base address of the range.
   * @param size The number of elements in the range.
   * @param stride The distance between two elements, in elements.
   * @return a new RawFloat covering the range.
   */
  public RawFloat createRawFloat(long base, int size, int stride)
    throws SecurityException, OffsetOutOfBoundsException,
    SizeOutOfBoundsException, UnsupportedPhysicalMemoryException,
    MemoryTypeConflictException;

  /**
   * Creates an accessor for reading floats of the region's memory.
   *
   * @param base The base address of the range.
   * @param size The number of elements in the range.
   * @param stride The distance between two elements, in elements.
   * @return a new RawFloatReader covering the range.
   */
  public RawFloatReader createRawFloatReader(long base, int size, int stride)
    throws SecurityException, OffsetOutOfBoundsException,
    SizeOutOfBoundsException, UnsupportedPhysicalMemoryException,
    MemoryTypeConflictException;

  /**
   * Creates an accessor for writing floats of the region's memory.
   *
   * @param base The base address of the range.
   * @param size The number of elements in the range.
   * @param stride The distance between two elements, in elements.
   * @return a new RawFloatWriter covering the range.
   */
  public RawFloatWriter createRawFloatWriter(long base, int size, int stride)
    throws SecurityException, OffsetOutOfBoundsException,
    SizeOutOfBoundsException, UnsupportedPhysicalMemoryException,
    MemoryTypeConflictException;

  /**
   * Creates an accessor for reading and writing doubles of the region's memory.
   *
   * @param base The base address of the range.
   * @param size The number of elements in the range.
   * @param stride The distance between two elements, in elements.
   * @return a new RawDouble covering the range.
   */
  public RawDouble createRawDouble(long base, int size, int stride)
    throws SecurityException, OffsetOutOfBoundsException,
    SizeOutOfBoundsException, UnsupportedPhysicalMemoryException,
    MemoryTypeConflictException;

  /**
   * Creates an accessor for reading doubles of the region's memory.
   *
   * @param base The base address of the range.
   * @param size The number of elements in the range.
   * @param stride The distance between two elements, in elements.
   * @return a new RawDoubleReader covering the range.
   */
  public RawDoubleReader createRawDoubleReader(long base, int size, int stride)
    throws SecurityException, OffsetOutOfBoundsException,
    SizeOutOfBoundsException, UnsupportedPhysicalMemoryException,
    MemoryTypeConflictException;

  /**
   * Creates an accessor for writing doubles of the region's memory.
   *
   * @param base The base address of the range.
   * @param size The number of elements in the range.
   * @param stride The distance between two elements, in elements.
   * @return a new RawDoubleWriter covering the range.
   */
  public RawDoubleWriter createRawDoubleWriter(long base, int size, int stride)
    throws SecurityException, OffsetOutOfBoundsException,
    SizeOutOfBoundsException, UnsupportedPhysicalMemoryException,
    MemoryTypeConflictException;
}
