package javax.realtime;

/**
 * A VTPhysicalMemory does not have to provide any practical benefit and
 * therefore is not supported (UnsupportedPhysicalMemoryException)
 */
public class VTPhysicalMemory extends ScopedMemory
{

    /**
     * Not supported
     * @see javax.realtime.PhysicalMemory#PhysicalMemory(Object, long)
     */
    public VTPhysicalMemory(
        Object type,
        long size)
        throws
            SecurityException,
            SizeOutOfBoundsException,
            UnsupportedPhysicalMemoryException,
            MemoryTypeConflictException
    {
        super(size);
        throw new UnsupportedPhysicalMemoryException();
    }
    
    /**
     * Not supported
     * @see javax.realtime.PhysicalMemory#PhysicalMemory(Object, long, long)
     */
    public VTPhysicalMemory(
        Object type,
        long base,
        long size)
        throws
            SecurityException,
            SizeOutOfBoundsException,
            OffsetOutOfBoundsException,
            UnsupportedPhysicalMemoryException,
            MemoryTypeConflictException,
            MemoryInUseException
    {
        super(size);
        throw new UnsupportedPhysicalMemoryException();
    }
    
    /**
     * Not supported
     * @see javax.realtime.PhysicalMemory#PhysicalMemory(Object, SizeEstimator)
     */
    public VTPhysicalMemory(
        Object type,
        SizeEstimator estimator)
        throws
            SecurityException,
            SizeOutOfBoundsException,
            UnsupportedPhysicalMemoryException,
            MemoryTypeConflictException
    {
        super(estimator);
        throw new UnsupportedPhysicalMemoryException();
    }

    /**
     * Not supported
     * @see javax.realtime.PhysicalMemory#PhysicalMemory(Object, long, SizeEstimator)
     */
    public VTPhysicalMemory(
        Object type,
        long base,
        SizeEstimator estimator)
        throws
            SecurityException,
            SizeOutOfBoundsException,
            OffsetOutOfBoundsException,
            UnsupportedPhysicalMemoryException,
            MemoryTypeConflictException,
            MemoryInUseException
    {
        super(estimator);
        throw new UnsupportedPhysicalMemoryException();
    }

    /**
     * Creates a scoped memory of the given size; the type is not used.
     * @see javax.realtime.PhysicalMemory#PhysicalMemory(Object, long, Runnable)
     */
    public VTPhysicalMemory(
        Object type,
        long size,
        Runnable logic)
        throws
            SecurityException,
            SizeOutOfBoundsException,
            UnsupportedPhysicalMemoryException,
            MemoryTypeConflictException
    {
        super(size, logic);
    }
    
    /**
     * Not supported
     * @see javax.realtime.PhysicalMemory#PhysicalMemory(Object, long, long, Runnable)
     */
    public VTPhysicalMemory(
        Object type,
        long base,
        long size,
        Runnable logic)
        throws
            SecurityException,
            SizeOutOfBoundsException,
            OffsetOutOfBoundsException,
            UnsupportedPhysicalMemoryException,
            MemoryTypeConflictException,
            MemoryInUseException
    {
        super(size, logic);
        throw new UnsupportedPhysicalMemoryException();
    }
    
    /**
     * Creates a scoped memory of the estimated size; the type is not used.
     * @see javax.realtime.PhysicalMemory#PhysicalMemory(Object, SizeEstimator, Runnable)
     */
    public VTPhysicalMemory(
        Object type,
        SizeEstimator estimator,
        Runnable logic)
        throws
            SecurityException,
            SizeOutOfBoundsException,
            UnsupportedPhysicalMemoryException,
            MemoryTypeConflictException
    {
        super(estimator, logic);
    }

    /**
     * Not supported
     * @see javax.realtime.PhysicalMemory#PhysicalMemory(Object, long, SizeEstimator, Runnable)
     */
    public VTPhysicalMemory(
        Object type,
        long base,
        SizeEstimator estimator,
        Runnable logic)
        throws
            SecurityException,
            SizeOutOfBoundsException,
            OffsetOutOfBoundsException,
            UnsupportedPhysicalMemoryException,
            MemoryTypeConflictException,
            MemoryInUseException
    {
        super(estimator, logic);
        throw new UnsupportedPhysicalMemoryException();
    }

    /**
     * Prints a String describing this object.
     */
    public String toString()
    {
        return "(VTPhysicalMemory) " + super.toString();
    }
    
}
