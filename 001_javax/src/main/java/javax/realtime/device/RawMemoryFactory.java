package javax.realtime.device;

import java.util.HashMap;
import java.util.Map;

import javax.realtime.MemoryTypeConflictException;
import javax.realtime.OffsetOutOfBoundsException;
import javax.realtime.SizeOutOfBoundsException;
import javax.realtime.UnsupportedPhysicalMemoryException;
import javax.realtime.RegistrationException;

/**
 * The {@link RawMemoryFactory RawMemoryFactory} is the entry to raw memory:
 * it hands out accessors of a region of memory, made by the
 * {@link RawMemoryRegionFactory} registered for that region. The factory for
 * {@link #MEMORY_MAPPED_REGION} is registered from the start.
 *
 **/
public class RawMemoryFactory {
  /** Memory-mapped memory. */
  public static final RawMemoryRegion MEMORY_MAPPED_REGION =
    new RawMemoryRegion("MEMORY_MAPPED_REGION");

  private static final RawMemoryFactory defaultFactory = new RawMemoryFactory();

  private final Map<RawMemoryRegion, RawMemoryRegionFactory> factories_ =
    new HashMap<RawMemoryRegion, RawMemoryRegionFactory>();

  RawMemoryFactory() {
    register(new MemoryMappedRegionFactory());
  }

  /**
   * Get the system's raw memory factory.
   *
   * @return the factory
   */
  public static RawMemoryFactory getDefaultFactory() { return defaultFactory; }

  /**
   * Registers the factory for its region.
   *
   * @param factory The factory to register.
   * @throws RegistrationException if a factory is already registered for its region.
   */
  public void register(RawMemoryRegionFactory factory) {
    synchronized (factories_) {
      RawMemoryRegion region = factory.getRegion();
      if (factories_.containsKey(region)) {
        throw new RegistrationException("a factory is already registered for "
                                        + region);
      }
      factories_.put(region, factory);
    }
  }

  private RawMemoryRegionFactory factoryFor(RawMemoryRegion region) {
    synchronized (factories_) {
      RawMemoryRegionFactory factory = factories_.get(region);
      if (factory == null) {
        throw new IllegalArgumentException("no factory for region " + region);
      }
      return factory;
    }
  }

  /**
   * Creates an accessor for reading and writing bytes of raw memory of the given region.
   *
   * @param region The kind of memory, e.g. {@link #MEMORY_MAPPED_REGION}.
   * @param base The base address of the range.
   * @param size The number of elements in the range.
   * @param stride The distance between two elements, in elements.
   * @return a new RawByte covering the range.
   * @throws IllegalArgumentException if no factory is registered for region.
   */
  public RawByte createRawByte(RawMemoryRegion region, long base,
                                   int size, int stride)
    throws SecurityException, OffsetOutOfBoundsException,
    SizeOutOfBoundsException, UnsupportedPhysicalMemoryException,
    MemoryTypeConflictException {
    return factoryFor(region).createRawByte(base, size, stride);
  }

  /**
   * Creates an accessor for reading bytes of raw memory of the given region.
   *
   * @param region The kind of memory, e.g. {@link #MEMORY_MAPPED_REGION}.
   * @param base The base address of the range.
   * @param size The number of elements in the range.
   * @param stride The distance between two elements, in elements.
   * @return a new RawByteReader covering the range.
   * @throws IllegalArgumentException if no factory is registered for region.
   */
  public RawByteReader createRawByteReader(RawMemoryRegion region, long base,
                                   int size, int stride)
    throws SecurityException, OffsetOutOfBoundsException,
    SizeOutOfBoundsException, UnsupportedPhysicalMemoryException,
    MemoryTypeConflictException {
    return factoryFor(region).createRawByteReader(base, size, stride);
  }

  /**
   * Creates an accessor for writing bytes of raw memory of the given region.
   *
   * @param region The kind of memory, e.g. {@link #MEMORY_MAPPED_REGION}.
   * @param base The base address of the range.
   * @param size The number of elements in the range.
   * @param stride The distance between two elements, in elements.
   * @return a new RawByteWriter covering the range.
   * @throws IllegalArgumentException if no factory is registered for region.
   */
  public RawByteWriter createRawByteWriter(RawMemoryRegion region, long base,
                                   int size, int stride)
    throws SecurityException, OffsetOutOfBoundsException,
    SizeOutOfBoundsException, UnsupportedPhysicalMemoryException,
    MemoryTypeConflictException {
    return factoryFor(region).createRawByteWriter(base, size, stride);
  }

  /**
   * Creates an accessor for reading and writing shorts of raw memory of the given region.
   *
   * @param region The kind of memory, e.g. {@link #MEMORY_MAPPED_REGION}.
   * @param base The base address of the range.
   * @param size The number of elements in the range.
   * @param stride The distance between two elements, in elements.
   * @return a new RawShort covering the range.
   * @throws IllegalArgumentException if no factory is registered for region.
   */
  public RawShort createRawShort(RawMemoryRegion region, long base,
                                   int size, int stride)
    throws SecurityException, OffsetOutOfBoundsException,
    SizeOutOfBoundsException, UnsupportedPhysicalMemoryException,
    MemoryTypeConflictException {
    return factoryFor(region).createRawShort(base, size, stride);
  }

  /**
   * Creates an accessor for reading shorts of raw memory of the given region.
   *
   * @param region The kind of memory, e.g. {@link #MEMORY_MAPPED_REGION}.
   * @param base The base address of the range.
   * @param size The number of elements in the range.
   * @param stride The distance between two elements, in elements.
   * @return a new RawShortReader covering the range.
   * @throws IllegalArgumentException if no factory is registered for region.
   */
  public RawShortReader createRawShortReader(RawMemoryRegion region, long base,
                                   int size, int stride)
    throws SecurityException, OffsetOutOfBoundsException,
    SizeOutOfBoundsException, UnsupportedPhysicalMemoryException,
    MemoryTypeConflictException {
    return factoryFor(region).createRawShortReader(base, size, stride);
  }

  /**
   * Creates an accessor for writing shorts of raw memory of the given region.
   *
   * @param region The kind of memory, e.g. {@link #MEMORY_MAPPED_REGION}.
   * @param base The base address of the range.
   * @param size The number of elements in the range.
   * @param stride The distance between two elements, in elements.
   * @return a new RawShortWriter covering the range.
   * @throws IllegalArgumentException if no factory is registered for region.
   */
  public RawShortWriter createRawShortWriter(RawMemoryRegion region, long base,
                                   int size, int stride)
    throws SecurityException, OffsetOutOfBoundsException,
    SizeOutOfBoundsException, UnsupportedPhysicalMemoryException,
    MemoryTypeConflictException {
    return factoryFor(region).createRawShortWriter(base, size, stride);
  }

  /**
   * Creates an accessor for reading and writing ints of raw memory of the given region.
   *
   * @param region The kind of memory, e.g. {@link #MEMORY_MAPPED_REGION}.
   * @param base The base address of the range.
   * @param size The number of elements in the range.
   * @param stride The distance between two elements, in elements.
   * @return a new RawInt covering the range.
   * @throws IllegalArgumentException if no factory is registered for region.
   */
  public RawInt createRawInt(RawMemoryRegion region, long base,
                                   int size, int stride)
    throws SecurityException, OffsetOutOfBoundsException,
    SizeOutOfBoundsException, UnsupportedPhysicalMemoryException,
    MemoryTypeConflictException {
    return factoryFor(region).createRawInt(base, size, stride);
  }

  /**
   * Creates an accessor for reading ints of raw memory of the given region.
   *
   * @param region The kind of memory, e.g. {@link #MEMORY_MAPPED_REGION}.
   * @param base The base address of the range.
   * @param size The number of elements in the range.
   * @param stride The distance between two elements, in elements.
   * @return a new RawIntReader covering the range.
   * @throws IllegalArgumentException if no factory is registered for region.
   */
  public RawIntReader createRawIntReader(RawMemoryRegion region, long base,
                                   int size, int stride)
    throws SecurityException, OffsetOutOfBoundsException,
    SizeOutOfBoundsException, UnsupportedPhysicalMemoryException,
    MemoryTypeConflictException {
    return factoryFor(region).createRawIntReader(base, size, stride);
  }

  /**
   * Creates an accessor for writing ints of raw memory of the given region.
   *
   * @param region The kind of memory, e.g. {@link #MEMORY_MAPPED_REGION}.
   * @param base The base address of the range.
   * @param size The number of elements in the range.
   * @param stride The distance between two elements, in elements.
   * @return a new RawIntWriter covering the range.
   * @throws IllegalArgumentException if no factory is registered for region.
   */
  public RawIntWriter createRawIntWriter(RawMemoryRegion region, long base,
                                   int size, int stride)
    throws SecurityException, OffsetOutOfBoundsException,
    SizeOutOfBoundsException, UnsupportedPhysicalMemoryException,
    MemoryTypeConflictException {
    return factoryFor(region).createRawIntWriter(base, size, stride);
  }

  /**
   * Creates an accessor for reading and writing longs of raw memory of the given region.
   *
   * @param region The kind of memory, e.g. {@link #MEMORY_MAPPED_REGION}.
   * @param base The base address of the range.
   * @param size The number of elements in the range.
   * @param stride The distance between two elements, in elements.
   * @return a new RawLong covering the range.
   * @throws IllegalArgumentException if no factory is registered for region.
   */
  public RawLong createRawLong(RawMemoryRegion region, long base,
                                   int size, int stride)
    throws SecurityException, OffsetOutOfBoundsException,
    SizeOutOfBoundsException, UnsupportedPhysicalMemoryException,
    MemoryTypeConflictException {
    return factoryFor(region).createRawLong(base, size, stride);
  }

  /**
   * Creates an accessor for reading longs of raw memory of the given region.
   *
   * @param region The kind of memory, e.g. {@link #MEMORY_MAPPED_REGION}.
   * @param base The base address of the range.
   * @param size The number of elements in the range.
   * @param stride The distance between two elements, in elements.
   * @return a new RawLongReader covering the range.
   * @throws IllegalArgumentException if no factory is registered for region.
   */
  public RawLongReader createRawLongReader(RawMemoryRegion region, long base,
                                   int size, int stride)
    throws SecurityException, OffsetOutOfBoundsException,
    SizeOutOfBoundsException, UnsupportedPhysicalMemoryException,
    MemoryTypeConflictException {
    return factoryFor(region).createRawLongReader(base, size, stride);
  }

  /**
   * Creates an accessor for writing longs of raw memory of the given region.
   *
   * @param region The kind of memory, e.g. {@link #MEMORY_MAPPED_REGION}.
   * @param base The base address of the range.
   * @param size The number of elements in the range.
   * @param stride The distance between two elements, in elements.
   * @return a new RawLongWriter covering the range.
   * @throws IllegalArgumentException if no factory is registered for region.
   */
  public RawLongWriter createRawLongWriter(RawMemoryRegion region, long base,
                                   int size, int stride)
    throws SecurityException, OffsetOutOfBoundsException,
    SizeOutOfBoundsException, UnsupportedPhysicalMemoryException,
    MemoryTypeConflictException {
    return factoryFor(region).createRawLongWriter(base, size, stride);
  }

  /**
   * Creates an accessor for reading and writing floats of raw memory of the given region.
   *
   * @param region The kind of memory, e.g. {@link #MEMORY_MAPPED_REGION}.
   * @param base The base address of the range.
   * @param size The number of elements in the range.
   * @param stride The distance between two elements, in elements.
   * @return a new RawFloat covering the range.
   * @throws IllegalArgumentException if no factory is registered for region.
   */
  public RawFloat createRawFloat(RawMemoryRegion region, long base,
                                   int size, int stride)
    throws SecurityException, OffsetOutOfBoundsException,
    SizeOutOfBoundsException, UnsupportedPhysicalMemoryException,
    MemoryTypeConflictException {
    return factoryFor(region).createRawFloat(base, size, stride);
  }

  /**
   * Creates an accessor for reading floats of raw memory of the given region.
   *
   * @param region The kind of memory, e.g. {@link #MEMORY_MAPPED_REGION}.
   * @param base The base address of the range.
   * @param size The number of elements in the range.
   * @param stride The distance between two elements, in elements.
   * @return a new RawFloatReader covering the range.
   * @throws IllegalArgumentException if no factory is registered for region.
   */
  public RawFloatReader createRawFloatReader(RawMemoryRegion region, long base,
                                   int size, int stride)
    throws SecurityException, OffsetOutOfBoundsException,
    SizeOutOfBoundsException, UnsupportedPhysicalMemoryException,
    MemoryTypeConflictException {
    return factoryFor(region).createRawFloatReader(base, size, stride);
  }

  /**
   * Creates an accessor for writing floats of raw memory of the given region.
   *
   * @param region The kind of memory, e.g. {@link #MEMORY_MAPPED_REGION}.
   * @param base The base address of the range.
   * @param size The number of elements in the range.
   * @param stride The distance between two elements, in elements.
   * @return a new RawFloatWriter covering the range.
   * @throws IllegalArgumentException if no factory is registered for region.
   */
  public RawFloatWriter createRawFloatWriter(RawMemoryRegion region, long base,
                                   int size, int stride)
    throws SecurityException, OffsetOutOfBoundsException,
    SizeOutOfBoundsException, UnsupportedPhysicalMemoryException,
    MemoryTypeConflictException {
    return factoryFor(region).createRawFloatWriter(base, size, stride);
  }

  /**
   * Creates an accessor for reading and writing doubles of raw memory of the given region.
   *
   * @param region The kind of memory, e.g. {@link #MEMORY_MAPPED_REGION}.
   * @param base The base address of the range.
   * @param size The number of elements in the range.
   * @param stride The distance between two elements, in elements.
   * @return a new RawDouble covering the range.
   * @throws IllegalArgumentException if no factory is registered for region.
   */
  public RawDouble createRawDouble(RawMemoryRegion region, long base,
                                   int size, int stride)
    throws SecurityException, OffsetOutOfBoundsException,
    SizeOutOfBoundsException, UnsupportedPhysicalMemoryException,
    MemoryTypeConflictException {
    return factoryFor(region).createRawDouble(base, size, stride);
  }

  /**
   * Creates an accessor for reading doubles of raw memory of the given region.
   *
   * @param region The kind of memory, e.g. {@link #MEMORY_MAPPED_REGION}.
   * @param base The base address of the range.
   * @param size The number of elements in the range.
   * @param stride The distance between two elements, in elements.
   * @return a new RawDoubleReader covering the range.
   * @throws IllegalArgumentException if no factory is registered for region.
   */
  public RawDoubleReader createRawDoubleReader(RawMemoryRegion region, long base,
                                   int size, int stride)
    throws SecurityException, OffsetOutOfBoundsException,
    SizeOutOfBoundsException, UnsupportedPhysicalMemoryException,
    MemoryTypeConflictException {
    return factoryFor(region).createRawDoubleReader(base, size, stride);
  }

  /**
   * Creates an accessor for writing doubles of raw memory of the given region.
   *
   * @param region The kind of memory, e.g. {@link #MEMORY_MAPPED_REGION}.
   * @param base The base address of the range.
   * @param size The number of elements in the range.
   * @param stride The distance between two elements, in elements.
   * @return a new RawDoubleWriter covering the range.
   * @throws IllegalArgumentException if no factory is registered for region.
   */
  public RawDoubleWriter createRawDoubleWriter(RawMemoryRegion region, long base,
                                   int size, int stride)
    throws SecurityException, OffsetOutOfBoundsException,
    SizeOutOfBoundsException, UnsupportedPhysicalMemoryException,
    MemoryTypeConflictException {
    return factoryFor(region).createRawDoubleWriter(base, size, stride);
  }
}
