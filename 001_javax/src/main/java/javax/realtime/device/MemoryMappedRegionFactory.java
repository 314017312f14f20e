package javax.realtime.device;

import javax.realtime.MemoryTypeConflictException;
import javax.realtime.OffsetOutOfBoundsException;
import javax.realtime.SizeOutOfBoundsException;
import javax.realtime.UnsupportedPhysicalMemoryException;

/**
 * Factory for RawMemory accessors and their subtypes on memory
 * mapped memory.
 **/
class MemoryMappedRegionFactory implements RawMemoryRegionFactory {

  /**
   * Find out which type of memory region this implements.
   */
  @Override
  public RawMemoryRegion getRegion() {
    return RawMemoryFactory.MEMORY_MAPPED_REGION;
  }

  /**
   * Maps <tt>count</tt> bytes at <tt>base</tt>; returns the mapped
   * address, or 0 if the mapping failed.
   */
  static native long map(long base, int count);

  /**
   * Creates a new instance of the RawByte type.
   *
   * @param base  The base (physical) address of the range to be mapped.
   * @param size  The number of elements in the range to be mapped.
   * @param stride The stride of the range to be mapped. A stride of one maps
   * a contiguous array.
   *
   * @return a new RawByte instance for covering the range.
   *
   * @throws SecurityException if access is denied
   * @throws OffsetOutOfBoundsException if base is out of range of memory
   * accessable to the requesting schedulable object.
   * @throws SizeOutOfBoundsException if the size is too large.
   * @throws UnsupportedPhysicalMemoryException if physical memory
   * is specified or the implementation does not support physical
   * memory access.
   * @throws MemoryTypeConflictException if the range leads to a
   * memory type conflict.
   */
  @Override
  public RawByte createRawByte(long base, int size, int stride)
    throws SecurityException, OffsetOutOfBoundsException,
    SizeOutOfBoundsException, UnsupportedPhysicalMemoryException,
    MemoryTypeConflictException {
    return new MemoryMappedRawByte(base, size, stride);
  }

  /**
   * Creates a new instance of the RawByteReader type.
   *
   * @param base  The base (physical) address of the range to be mapped.
   * @param size  The number of elements in the range to be mapped.
   * @param stride The stride of the range to be mapped. A stride of one maps
   * a contiguous array.
   *
   * @return a new RawByteReader instance for covering the range.
   *
   * @throws SecurityException if access is denied
   * @throws OffsetOutOfBoundsException if base is out of range of memory
   * accessable to the requesting schedulable object.
   * @throws SizeOutOfBoundsException if the size is too large.
   * @throws UnsupportedPhysicalMemoryException if physical memory
   * is specified or the implementation does not support physical
   * memory access.
   * @throws MemoryTypeConflictException if the range leads to a
   * memory type conflict.
   */
  @Override
  public RawByteReader createRawByteReader(long base, int size, int stride)
    throws SecurityException, OffsetOutOfBoundsException,
    SizeOutOfBoundsException, UnsupportedPhysicalMemoryException,
    MemoryTypeConflictException {
    return new MemoryMappedRawByte(base, size, stride);
  }

  /**
   * Creates a new instance of the RawByteWriter type.
   *
   * @param base  The base (physical) address of the range to be mapped.
   * @param size  The number of elements in the range to be mapped.
   * @param stride The stride of the range to be mapped. A stride of one maps
   * a contiguous array.
   *
   * @return a new RawByteWriter instance for covering the range.
   *
   * @throws SecurityException if access is denied
   * @throws OffsetOutOfBoundsException if base is out of range of memory
   * accessable to the requesting schedulable object.
   * @throws SizeOutOfBoundsException if the size is too large.
   * @throws UnsupportedPhysicalMemoryException if physical memory
   * is specified or the implementation does not support physical
   * memory access.
   * @throws MemoryTypeConflictException if the range leads to a
   * memory type conflict.
   */
  @Override
  public RawByteWriter createRawByteWriter(long base, int size, int stride)
    throws SecurityException, OffsetOutOfBoundsException,
    SizeOutOfBoundsException, UnsupportedPhysicalMemoryException,
    MemoryTypeConflictException {
    return new MemoryMappedRawByte(base, size, stride);
  }

  /**
   * Creates a new instance of the RawShort type.
   *
   * @param base  The base (physical) address of the range to be mapped.
   * @param size  The number of elements in the range to be mapped.
   * @param stride The stride of the range to be mapped. A stride of one maps
   * a contiguous array.
   *
   * @return a new RawShort instance for covering the range.
   *
   * @throws SecurityException if access is denied
   * @throws OffsetOutOfBoundsException if base is out of range of memory
   * accessable to the requesting schedulable object.
   * @throws SizeOutOfBoundsException if the size is too large.
   * @throws UnsupportedPhysicalMemoryException if physical memory
   * is specified or the implementation does not support physical
   * memory access.
   * @throws MemoryTypeConflictException if the range leads to a
   * memory type conflict.
   */
  @Override
  public RawShort createRawShort(long base, int size, int stride)
    throws SecurityException, OffsetOutOfBoundsException,
    SizeOutOfBoundsException, UnsupportedPhysicalMemoryException,
    MemoryTypeConflictException {
    return new MemoryMappedRawShort(base, size, stride);
  }

  /**
   * Creates a new instance of the RawShortReader type.
   *
   * @param base  The base (physical) address of the range to be mapped.
   * @param size  The number of elements in the range to be mapped.
   * @param stride The stride of the range to be mapped. A stride of one maps
   * a contiguous array.
   *
   * @return a new RawShortReader instance for covering the range.
   *
   * @throws SecurityException if access is denied
   * @throws OffsetOutOfBoundsException if base is out of range of memory
   * accessable to the requesting schedulable object.
   * @throws SizeOutOfBoundsException if the size is too large.
   * @throws UnsupportedPhysicalMemoryException if physical memory
   * is specified or the implementation does not support physical
   * memory access.
   * @throws MemoryTypeConflictException if the range leads to a
   * memory type conflict.
   */
  @Override
  public RawShortReader createRawShortReader(long base, int size, int stride)
    throws SecurityException, OffsetOutOfBoundsException,
    SizeOutOfBoundsException, UnsupportedPhysicalMemoryException,
    MemoryTypeConflictException {
    return new MemoryMappedRawShort(base, size, stride);
  }

  /**
   * Creates a new instance of the RawShortWriter type.
   *
   * @param base  The base (physical) address of the range to be mapped.
   * @param size  The number of elements in the range to be mapped.
   * @param stride The stride of the range to be mapped. A stride of one maps
   * a contiguous array.
   *
   * @return a new RawShortWriter instance for covering the range.
   *
   * @throws SecurityException if access is denied
   * @throws OffsetOutOfBoundsException if base is out of range of memory
   * accessable to the requesting schedulable object.
   * @throws SizeOutOfBoundsException if the size is too large.
   * @throws UnsupportedPhysicalMemoryException if physical memory
   * is specified or the implementation does not support physical
   * memory access.
   * @throws MemoryTypeConflictException if the range leads to a
   * memory type conflict.
   */
  @Override
  public RawShortWriter createRawShortWriter(long base, int size, int stride)
    throws SecurityException, OffsetOutOfBoundsException,
    SizeOutOfBoundsException, UnsupportedPhysicalMemoryException,
    MemoryTypeConflictException {
    return new MemoryMappedRawShort(base, size, stride);
  }

  /**
   * Creates a new instance of the RawInt type.
   *
   * @param base  The base (physical) address of the range to be mapped.
   * @param size  The number of elements in the range to be mapped.
   * @param stride The stride of the range to be mapped. A stride of one maps
   * a contiguous array.
   *
   * @return a new RawInt instance for covering the range.
   *
   * @throws SecurityException if access is denied
   * @throws OffsetOutOfBoundsException if base is out of range of memory
   * accessable to the requesting schedulable object.
   * @throws SizeOutOfBoundsException if the size is too large.
   * @throws UnsupportedPhysicalMemoryException if physical memory
   * is specified or the implementation does not support physical
   * memory access.
   * @throws MemoryTypeConflictException if the range leads to a
   * memory type conflict.
   */
  @Override
  public RawInt createRawInt(long base, int size, int stride)
    throws SecurityException, OffsetOutOfBoundsException,
    SizeOutOfBoundsException, UnsupportedPhysicalMemoryException,
    MemoryTypeConflictException {
    return new MemoryMappedRawInt(base, size, stride);
  }

  /**
   * Creates a new instance of the RawIntReader type.
   *
   * @param base  The base (physical) address of the range to be mapped.
   * @param size  The number of elements in the range to be mapped.
   * @param stride The stride of the range to be mapped. A stride of one maps
   * a contiguous array.
   *
   * @return a new RawIntReader instance for covering the range.
   *
   * @throws SecurityException if access is denied
   * @throws OffsetOutOfBoundsException if base is out of range of memory
   * accessable to the requesting schedulable object.
   * @throws SizeOutOfBoundsException if the size is too large.
   * @throws UnsupportedPhysicalMemoryException if physical memory
   * is specified or the implementation does not support physical
   * memory access.
   * @throws MemoryTypeConflictException if the range leads to a
   * memory type conflict.
   */
  @Override
  public RawIntReader createRawIntReader(long base, int size, int stride)
    throws SecurityException, OffsetOutOfBoundsException,
    SizeOutOfBoundsException, UnsupportedPhysicalMemoryException,
    MemoryTypeConflictException {
    return new MemoryMappedRawInt(base, size, stride);
  }

  /**
   * Creates a new instance of the RawIntWriter type.
   *
   * @param base  The base (physical) address of the range to be mapped.
   * @param size  The number of elements in the range to be mapped.
   * @param stride The stride of the range to be mapped. A stride of one maps
   * a contiguous array.
   *
   * @return a new RawIntWriter instance for covering the range.
   *
   * @throws SecurityException if access is denied
   * @throws OffsetOutOfBoundsException if base is out of range of memory
   * accessable to the requesting schedulable object.
   * @throws SizeOutOfBoundsException if the size is too large.
   * @throws UnsupportedPhysicalMemoryException if physical memory
   * is specified or the implementation does not support physical
   * memory access.
   * @throws MemoryTypeConflictException if the range leads to a
   * memory type conflict.
   */
  @Override
  public RawIntWriter createRawIntWriter(long base, int size, int stride)
    throws SecurityException, OffsetOutOfBoundsException,
    SizeOutOfBoundsException, UnsupportedPhysicalMemoryException,
    MemoryTypeConflictException {
    return new MemoryMappedRawInt(base, size, stride);
  }

  /**
   * Creates a new instance of the RawLong type.
   *
   * @param base  The base (physical) address of the range to be mapped.
   * @param size  The number of elements in the range to be mapped.
   * @param stride The stride of the range to be mapped. A stride of one maps
   * a contiguous array.
   *
   * @return a new RawLong instance for covering the range.
   *
   * @throws SecurityException if access is denied
   * @throws OffsetOutOfBoundsException if base is out of range of memory
   * accessable to the requesting schedulable object.
   * @throws SizeOutOfBoundsException if the size is too large.
   * @throws UnsupportedPhysicalMemoryException if physical memory
   * is specified or the implementation does not support physical
   * memory access.
   * @throws MemoryTypeConflictException if the range leads to a
   * memory type conflict.
   */
  @Override
  public RawLong createRawLong(long base, int size, int stride)
    throws SecurityException, OffsetOutOfBoundsException,
    SizeOutOfBoundsException, UnsupportedPhysicalMemoryException,
    MemoryTypeConflictException {
    return new MemoryMappedRawLong(base, size, stride);
  }

  /**
   * Creates a new instance of the RawLongReader type.
   *
   * @param base  The base (physical) address of the range to be mapped.
   * @param size  The number of elements in the range to be mapped.
   * @param stride The stride of the range to be mapped. A stride of one maps
   * a contiguous array.
   *
   * @return a new RawLongReader instance for covering the range.
   *
   * @throws SecurityException if access is denied
   * @throws OffsetOutOfBoundsException if base is out of range of memory
   * accessable to the requesting schedulable object.
   * @throws SizeOutOfBoundsException if the size is too large.
   * @throws UnsupportedPhysicalMemoryException if physical memory
   * is specified or the implementation does not support physical
   * memory access.
   * @throws MemoryTypeConflictException if the range leads to a
   * memory type conflict.
   */
  @Override
  public RawLongReader createRawLongReader(long base, int size, int stride)
    throws SecurityException, OffsetOutOfBoundsException,
    SizeOutOfBoundsException, UnsupportedPhysicalMemoryException,
    MemoryTypeConflictException {
    return new MemoryMappedRawLong(base, size, stride);
  }

  /**
   * Creates a new instance of the RawLongWriter type.
   *
   * @param base  The base (physical) address of the range to be mapped.
   * @param size  The number of elements in the range to be mapped.
   * @param stride The stride of the range to be mapped. A stride of one maps
   * a contiguous array.
   *
   * @return a new RawLongWriter instance for covering the range.
   *
   * @throws SecurityException if access is denied
   * @throws OffsetOutOfBoundsException if base is out of range of memory
   * accessable to the requesting schedulable object.
   * @throws SizeOutOfBoundsException if the size is too large.
   * @throws UnsupportedPhysicalMemoryException if physical memory
   * is specified or the implementation does not support physical
   * memory access.
   * @throws MemoryTypeConflictException if the range leads to a
   * memory type conflict.
   */
  @Override
  public RawLongWriter createRawLongWriter(long base, int size, int stride)
    throws SecurityException, OffsetOutOfBoundsException,
    SizeOutOfBoundsException, UnsupportedPhysicalMemoryException,
    MemoryTypeConflictException {
    return new MemoryMappedRawLong(base, size, stride);
  }

  /**
   * Creates a new instance of the RawFloat type.
   *
   * @param base  The base (physical) address of the range to be mapped.
   * @param size  The number of elements in the range to be mapped.
   * @param stride The stride of the range to be mapped. A stride of one maps
   * a contiguous array.
   *
   * @return a new RawFloat instance for covering the range.
   *
   * @throws SecurityException if access is denied
   * @throws OffsetOutOfBoundsException if base is out of range of memory
   * accessable to the requesting schedulable object.
   * @throws SizeOutOfBoundsException if the size is too large.
   * @throws UnsupportedPhysicalMemoryException if physical memory
   * is specified or the implementation does not support physical
   * memory access.
   * @throws MemoryTypeConflictException if the range leads to a
   * memory type conflict.
   */
  @Override
  public RawFloat createRawFloat(long base, int size, int stride)
    throws SecurityException, OffsetOutOfBoundsException,
    SizeOutOfBoundsException, UnsupportedPhysicalMemoryException,
    MemoryTypeConflictException {
    return new MemoryMappedRawFloat(base, size, stride);
  }

  /**
   * Creates a new instance of the RawFloatReader type.
   *
   * @param base  The base (physical) address of the range to be mapped.
   * @param size  The number of elements in the range to be mapped.
   * @param stride The stride of the range to be mapped. A stride of one maps
   * a contiguous array.
   *
   * @return a new RawFloatReader instance for covering the range.
   *
   * @throws SecurityException if access is denied
   * @throws OffsetOutOfBoundsException if base is out of range of memory
   * accessable to the requesting schedulable object.
   * @throws SizeOutOfBoundsException if the size is too large.
   * @throws UnsupportedPhysicalMemoryException if physical memory
   * is specified or the implementation does not support physical
   * memory access.
   * @throws MemoryTypeConflictException if the range leads to a
   * memory type conflict.
   */
  @Override
  public RawFloatReader createRawFloatReader(long base, int size, int stride)
    throws SecurityException, OffsetOutOfBoundsException,
    SizeOutOfBoundsException, UnsupportedPhysicalMemoryException,
    MemoryTypeConflictException {
    return new MemoryMappedRawFloat(base, size, stride);
  }

  /**
   * Creates a new instance of the RawFloatWriter type.
   *
   * @param base  The base (physical) address of the range to be mapped.
   * @param size  The number of elements in the range to be mapped.
   * @param stride The stride of the range to be mapped. A stride of one maps
   * a contiguous array.
   *
   * @return a new RawFloatWriter instance for covering the range.
   *
   * @throws SecurityException if access is denied
   * @throws OffsetOutOfBoundsException if base is out of range of memory
   * accessable to the requesting schedulable object.
   * @throws SizeOutOfBoundsException if the size is too large.
   * @throws UnsupportedPhysicalMemoryException if physical memory
   * is specified or the implementation does not support physical
   * memory access.
   * @throws MemoryTypeConflictException if the range leads to a
   * memory type conflict.
   */
  @Override
  public RawFloatWriter createRawFloatWriter(long base, int size, int stride)
    throws SecurityException, OffsetOutOfBoundsException,
    SizeOutOfBoundsException, UnsupportedPhysicalMemoryException,
    MemoryTypeConflictException {
    return new MemoryMappedRawFloat(base, size, stride);
  }

  /**
   * Creates a new instance of the RawDouble type.
   *
   * @param base  The base (physical) address of the range to be mapped.
   * @param size  The number of elements in the range to be mapped.
   * @param stride The stride of the range to be mapped. A stride of one maps
   * a contiguous array.
   *
   * @return a new RawDouble instance for covering the range.
   *
   * @throws SecurityException if access is denied
   * @throws OffsetOutOfBoundsException if base is out of range of memory
   * accessable to the requesting schedulable object.
   * @throws SizeOutOfBoundsException if the size is too large.
   * @throws UnsupportedPhysicalMemoryException if physical memory
   * is specified or the implementation does not support physical
   * memory access.
   * @throws MemoryTypeConflictException if the range leads to a
   * memory type conflict.
   */
  @Override
  public RawDouble createRawDouble(long base, int size, int stride)
    throws SecurityException, OffsetOutOfBoundsException,
    SizeOutOfBoundsException, UnsupportedPhysicalMemoryException,
    MemoryTypeConflictException {
    return new MemoryMappedRawDouble(base, size, stride);
  }

  /**
   * Creates a new instance of the RawDoubleReader type.
   *
   * @param base  The base (physical) address of the range to be mapped.
   * @param size  The number of elements in the range to be mapped.
   * @param stride The stride of the range to be mapped. A stride of one maps
   * a contiguous array.
   *
   * @return a new RawDoubleReader instance for covering the range.
   *
   * @throws SecurityException if access is denied
   * @throws OffsetOutOfBoundsException if base is out of range of memory
   * accessable to the requesting schedulable object.
   * @throws SizeOutOfBoundsException if the size is too large.
   * @throws UnsupportedPhysicalMemoryException if physical memory
   * is specified or the implementation does not support physical
   * memory access.
   * @throws MemoryTypeConflictException if the range leads to a
   * memory type conflict.
   */
  @Override
  public RawDoubleReader createRawDoubleReader(long base, int size, int stride)
    throws SecurityException, OffsetOutOfBoundsException,
    SizeOutOfBoundsException, UnsupportedPhysicalMemoryException,
    MemoryTypeConflictException {
    return new MemoryMappedRawDouble(base, size, stride);
  }

  /**
   * Creates a new instance of the RawDoubleWriter type.
   *
   * @param base  The base (physical) address of the range to be mapped.
   * @param size  The number of elements in the range to be mapped.
   * @param stride The stride of the range to be mapped. A stride of one maps
   * a contiguous array.
   *
   * @return a new RawDoubleWriter instance for covering the range.
   *
   * @throws SecurityException if access is denied
   * @throws OffsetOutOfBoundsException if base is out of range of memory
   * accessable to the requesting schedulable object.
   * @throws SizeOutOfBoundsException if the size is too large.
   * @throws UnsupportedPhysicalMemoryException if physical memory
   * is specified or the implementation does not support physical
   * memory access.
   * @throws MemoryTypeConflictException if the range leads to a
   * memory type conflict.
   */
  @Override
  public RawDoubleWriter createRawDoubleWriter(long base, int size, int stride)
    throws SecurityException, OffsetOutOfBoundsException,
    SizeOutOfBoundsException, UnsupportedPhysicalMemoryException,
    MemoryTypeConflictException {
    return new MemoryMappedRawDouble(base, size, stride);
  }
}
