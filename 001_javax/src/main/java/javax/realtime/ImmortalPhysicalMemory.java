package javax.realtime;

/**
 * Immortal memory over a range of physical memory. Physical memory is not
 * supported by this implementation, so the constructors throw
 * UnsupportedPhysicalMemoryException.
 */
public class ImmortalPhysicalMemory extends MemoryArea
{
  public ImmortalPhysicalMemory(Object type, long size)
    throws SecurityException, SizeOutOfBoundsException,
           UnsupportedPhysicalMemoryException, MemoryTypeConflictException
  {
    super(size);
    throw new UnsupportedPhysicalMemoryException();
  }

  public ImmortalPhysicalMemory(Object type, long base, long size)
    throws SecurityException, SizeOutOfBoundsException,
           OffsetOutOfBoundsException, UnsupportedPhysicalMemoryException,
           MemoryTypeConflictException, MemoryInUseException
  {
    super(size);
    throw new UnsupportedPhysicalMemoryException();
  }
}
