/*
 * Scoped memory area whose constructors take a size or a SizeEstimator, each preceded by an
 * ignored Object and optionally followed by a base and a Runnable. Six of the eight constructors
 * run the superclass constructor and then throw UnsupportedPhysicalMemoryException, so no instance
 * is returned from them. Only the two forms taking size or estimator plus logic without a base
 * return an object. toString adds a type prefix to the superclass text.
 */
package javax.realtime;

/**
 * Scoped memory backed by physical memory. Physical memory is not
 * supported by this implementation, so most constructors throw
 * UnsupportedPhysicalMemoryException.
 */
public class LTPhysicalMemory extends ScopedMemory {
	
	public LTPhysicalMemory(Object unused, long size)
	throws SecurityException, SizeOutOfBoundsException,
		   UnsupportedPhysicalMemoryException, MemoryTypeConflictException {
		// Any exception the superclass constructor raises for this size propagates before the
		// unsupported-memory throw is reached.
		super(size);
		throw new UnsupportedPhysicalMemoryException();
	}

	/**
	 * The base argument is never read; only size is passed on to ScopedMemory.
	 */
	public LTPhysicalMemory(Object unused, long base, long size)
	throws SecurityException, SizeOutOfBoundsException,
		   OffsetOutOfBoundsException, UnsupportedPhysicalMemoryException,
		   MemoryTypeConflictException, MemoryInUseException {
		super(size);
		throw new UnsupportedPhysicalMemoryException();
	}

	public LTPhysicalMemory(Object unused, SizeEstimator size)
	throws SecurityException, SizeOutOfBoundsException,
		   UnsupportedPhysicalMemoryException, MemoryTypeConflictException {
		super(size);
		throw new UnsupportedPhysicalMemoryException();
	}

	public LTPhysicalMemory(Object unused, long base, SizeEstimator size)
	throws SecurityException, SizeOutOfBoundsException,
		   OffsetOutOfBoundsException, UnsupportedPhysicalMemoryException,
		   MemoryTypeConflictException, MemoryInUseException {
		super(size);
		throw new UnsupportedPhysicalMemoryException();
	}

	/**
	 * This constructor does not throw after super, so it yields a usable area; the first argument
	 * is ignored and size and logic go straight to ScopedMemory.
	 */
	public LTPhysicalMemory(Object unused, long size, Runnable logic)
	throws SecurityException, SizeOutOfBoundsException,
		   UnsupportedPhysicalMemoryException, MemoryTypeConflictException {
		super(size, logic);
	}

	public LTPhysicalMemory(Object unused, long base, long size,
			Runnable logic)
	throws SecurityException, SizeOutOfBoundsException,
		   OffsetOutOfBoundsException, UnsupportedPhysicalMemoryException,
		   MemoryTypeConflictException, MemoryInUseException {
		super(size, logic);
		throw new UnsupportedPhysicalMemoryException();
	}

	/**
	 * Like the long-size logic form, this one also returns normally after handing the estimator
	 * and logic to the superclass.
	 */
	public LTPhysicalMemory(Object unused, SizeEstimator size,
			Runnable logic)
	throws SecurityException, SizeOutOfBoundsException,
		   UnsupportedPhysicalMemoryException, MemoryTypeConflictException {
		super(size, logic);
	}

	public LTPhysicalMemory(Object unused, long base, SizeEstimator size,
			Runnable logic)
	throws SecurityException, SizeOutOfBoundsException,
		   OffsetOutOfBoundsException, UnsupportedPhysicalMemoryException,
		   MemoryTypeConflictException, MemoryInUseException {

		super(size, logic);
		throw new UnsupportedPhysicalMemoryException();
	}

	/**
	 * returns (LTPhysicalMemory) followed by
	 * MemoryArea.toString().
	 */
	public String toString() {
		return "(LTPhysicalMemory) " + super.toString();
	}

}
