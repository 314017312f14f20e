package javax.realtime;

import com.norrerel.jamaica.AccessCheck;
import com.norrerel.jamaica.realtime.AllocationScopeStack;
import com.norrerel.jamaica.realtime.CheakyRef;
import com.norrerel.jamaica.realtime.LowLevelRTSJ;
import com.norrerel.jamaica.realtime.MemoryAreaSharedSecrets;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * RTSJ memory areas are implemented by this class.
 * Subclasses implement additional memory types: HeapMemory,
 * ImmortalMemory, etc.
 *
 */
public abstract class MemoryArea {
	// how HeapMemory and ImmortalMemory singletons are to be represented internally
	private static final int HEAPMEMORY_INDEX = 0;
	/**
	 * These indices are passed to getMemoryAreaFromIndex and stored in the singleton's index
	 * field.
	 */
	private static final int IMMORTALMEMORY_INDEX = 1;

	// fields filled by jamaica allocation procedures different areas.
	int scopeStackIndex; // index of scope stack this area is attached to, or
						 // -1 if allocation forbidden
	int maxAssignableScopeStackIndex; // no assignment-allowed pointers shall be
									  // stored in objects from this area to a
									  // scope strictly younger than this value
	Object firstBlock; // beginning of block list, or null if positively no
					   // block consumed yet
	private int numBlocks; // number of consumed memory blocks in total
	private int allocatedBlocks; // number of blocks used to allocate the contents
							  // of the area
	private int nextMemoryArea, prevMemoryArea; // number in heap memory area list, or 0 if not in it
	/**
	 * -1 unless initPrimordial sets HEAPMEMORY_INDEX or IMMORTALMEMORY_INDEX.
	 */
	int index = -1; // the index if this is a singleton memory area, -1 otherwise

	Runnable logic;
	private CheakyRef<EventThreadInMA> eventThread_ = new CheakyRef<EventThreadInMA>();

	private long sizeInBytes; // Size of the memory area in bytes.

	// the actual implementation of newArray, newInstance, and newInstance, follows:

	// arguments passed for newInstance (...)
	private Class<?> newType;
	/**
	 * newType, newLength and the CheakyRef slots are shared by all calls. The public allocation
	 * methods are synchronized on this area so two calls cannot overwrite each other's arguments.
	 */
	private int newLength; // used only for newArray
	private CheakyRef<Constructor<?>> newConstructor_ = new CheakyRef<Constructor<?>>();
	private CheakyRef<Object[]> newArgs_ = new CheakyRef<Object[]>();

	// return of newInstance methods:
	private CheakyRef<Object> newInstance_ = new CheakyRef<Object>();
	/**
	 * Set by the allocator runnables when they catch a Throwable; while true, newInstance_ holds
	 * that Throwable instead of a new object.
	 */
	private boolean newInstanceCausedException_;

	// The runnable objects for executeInArea implementation
	private Runnable getArray = arrayAllocator();
	private Runnable getObject = objectAllocator();
	private Runnable newObjectArgs = objectWithArgumentsAllocator();

	static native MemoryArea getMemoryAreaFromIndex(int index, Class<?> type);

	/**
	 * how many bytes are used up by the array length in the header before the array
	 * (on machines with 8 bytes alignment, a (long)0 filler word is used to
	 * achieve this).
	 */
	static native int arrayElementsInHeaderInBytes();

	/** The width of an array element, in bytes. */
	static native int arrayWidthInBytes();

	static native int sizeOfReferenceInBytes();

	/*
	 * Free all memory in a memory area. For heap memory, using this function
	 * might not work atomically, for other areas, it will work atomically.
	 */
	static native void clearMemoryArea(MemoryArea area);

	/**
	 * is this VM compliant with rtsj strictly?
	 */
	static native boolean strictRTSJ();

	/**
	 * Return the size of the Immortal Memory, if emulated. Otherwise, return <code>0</code>.
	 */
	static native long sizeOfImmortalMemory();

	/**
	 * Get the number of blocks that instances of the class consume at once.
	 *
	 * @returns number of blocks if c is a subclass of MemoryArea, 0 if java.lang.Object,
	 *   -k if array of >= k
	 */
	static native int numBlocks(Class<?> type);

	/**
	 * find a MemoryArea
	 *
	 * @return the memory area o is allocated in or null if o is an immortal
	 *  object.
	 */
	private static native MemoryArea getMA(Object o);

	/**
	 * Set the memory budgets of a thread.
	 *
	 * @param t must be an allocating thread.
	 */
	static native void setMemoryBudgets (
			Thread t,
			int maxInScope,
			int maxInImmortal,
			int maxAllocRate,
			boolean feasible);

	/**
	 * Get the amount of allocated memory of a thread
	 *
	 * @param t
	 *            the thread
	 * @param immortal
	 *            indicates if the amount of allocated memory for (emulated)
	 *            immortal memory or the amount of allocated memory in the
	 *            caller's current scope is returned
	 * @return the allocated memory in bytes
	 */
	static native int getAllocatedMemory(Thread t, boolean immortal);

	/** Set the pending AIE slot of a thread */
	static native void setPendingAIE(Thread t, AsynchronouslyInterruptedException aie);

	/**
	 * Get the pending AIE slot of a thread.
	 */
	static native AsynchronouslyInterruptedException getPendingAIE(Thread t);

	/**
	 * to see if accessing address is Illegal Assignment Error
	 * @param address address of the new object allocated
	 * @param length size of the new object allocated
	 * @return false if creating a dangling reference, true if can proceed
	 */
	static native boolean checkAccess(long address, long length);

	/**
	 * Get monitor placement properties
	 * @param o the object
	 * @return returns monitor control properties
	 */
	static native int getMonitorControl(Object o);

	/**
	 * Set monitor placement parameters
	 * @param o the object
	 * @param control monitor control parameters
	 * @return true or false on success
	 */
	static native boolean setMonitorControl(Object o, int control);

	static native void setDefaultMonitorCeilingPri(int pri);

	static native Object makeImmortal0(Object o);

	// ------------------------------------------------------
	// Memory areas creation and various reference counting

	static {

		// trigger initialization of the singletons:
		HeapMemory hm = (HeapMemory)getMemoryAreaFromIndex(HEAPMEMORY_INDEX, HeapMemory.class);
		// The singleton instance fields are assigned before initPrimordial runs, and the shared
		// secrets are registered only after both singletons are initialized.
		ImmortalMemory im = (ImmortalMemory)getMemoryAreaFromIndex(IMMORTALMEMORY_INDEX, ImmortalMemory.class);
		HeapMemory.instance = hm;
		ImmortalMemory.instance = im;
		hm.initPrimordial();
		im.initPrimordial();

		// setup the shared secrets:
		setupSharedSecrets();

	}

	private static void setupSharedSecrets() {
		MemoryAreaSharedSecrets
		.getSharedSecrets()
		.setMemoryAreaSecrets(
				new MemoryAreaSharedSecrets.MemoryAreaSecrets() {

					@Override
					public int getIndex(MemoryArea memoryArea) {
						return memoryArea.index;
					}

					@Override
					public int getNumBlocks(MemoryArea memoryArea) {
						return memoryArea.numBlocks;
					}

					@Override
					public void setNumBlocks(MemoryArea memoryArea,
							int numBlocks) {
						memoryArea.numBlocks = numBlocks;
					}

					@Override
					public void setSizeInBytes(MemoryArea memoryArea,
							long sizeInBytes) {
						memoryArea.sizeInBytes = sizeInBytes;
					}

				});
	}

	EventThreadInMA eventThread() {
		return eventThread_.recover();
	}

	void setEventThread(EventThreadInMA eventThread) {
		eventThread_.store(eventThread);
	}

	/**
	 * Only the HeapMemory and ImmortalMemory singletons may take this path; any other type throws
	 * IllegalStateException.
	 */
	void initPrimordial() {
		if(this instanceof HeapMemory) {
			index = HEAPMEMORY_INDEX;
		} else if(this instanceof ImmortalMemory) {
			index = IMMORTALMEMORY_INDEX;
		} else {
			// must be a singleton type
			throw new IllegalStateException("cannot initialize "+this+
					" as primordial memory");
		}
		// The slots are replaced before the allocators are rebuilt, so the new allocator runnables
		// work on the new slots.
		initCheakyRefs();
		initAllocators();
		// The size is derived from the block count, for example 100 blocks of 64 bytes give 6400
		// bytes.
		sizeInBytes = numBlocks * LowLevelRTSJ.blockSize();
	}

	// initialization of the allocator instances
	private void initAllocators() {
		getArray = arrayAllocator();
		getObject = objectAllocator();
		newObjectArgs = objectWithArgumentsAllocator();
	}


	private void initCheakyRefs() {
		eventThread_ = new CheakyRef<EventThreadInMA>();
		newConstructor_ = new CheakyRef<Constructor<?>>();
		newArgs_ = new CheakyRef<Object[]>();
		newInstance_ = new CheakyRef<Object>();
	}

	private Runnable objectWithArgumentsAllocator() {
		return new Runnable() {
			public void run() {
				try {
					// Any Throwable, including an InvocationTargetException from the constructor,
					// is stored in the result slot instead of being thrown, and
					// checkNewInstanceException rethrows it later.
					newInstance_.store(
							newConstructor_.recover()
							.newInstance(newArgs_.recover()));
				} catch(Throwable t) {
					newInstance_.store(t);
					newInstanceCausedException_ = true;
				}
			}
		};
	}

	private Runnable objectAllocator() {
		return new Runnable() {
			public void run() {
				try {
					Object result = newType.newInstance();
					newInstance_.store(result);
				} catch(Throwable t) {
					newInstance_.store(t);
					newInstanceCausedException_ = true;
				}
			}
		};
	}

	private Runnable arrayAllocator() {
		return new Runnable() {
			public void run() {
				try {
					// Failures from Array.newInstance are caught and stored like those of the
					// other allocators.
					newInstance_.store(Array.newInstance(newType, newLength));
				} catch(Throwable t) {
					newInstance_.store(t);
					newInstanceCausedException_ = true;
				}
			}
		};
	}

	/**
	 * Checks if we can create the memory area with this memory type. If not,
	 * throws an appropriate exception; otherwise, does nothing.
	 *
	 * @throws IllegalArgumentException
	 *             if this is not a supported memory area type
	 */
	private void ensureMemoryTypeSupported() {
		// This runs in the constructor before logic and size are stored, so an instance of an
		// unsupported subclass is never fully constructed.
		if (!(this instanceof HeapMemory) && !(this instanceof ImmortalMemory)
				&& !(this instanceof ScopedMemory)
				&& !(this instanceof ImmortalPhysicalMemory)) {
			throw new IllegalArgumentException(
					"Unsupported MemoryArea subclass " + getClass());
		}
	}

	static long getEstimate(SizeEstimator se) {
		if (se == null)
			throw new IllegalArgumentException("SizeEstimator is null");
		return se.getEstimate();
	}

	/**
	 * Constructor available only to subclasses.
	 *
	 * @param size
	 *            size of this memory area in bytes.
	 */
	protected MemoryArea(long size) {
		this(size, null);
	}

	/**
	 * Constructor available only to subclasses.
	 *
	 * @param size
	 *            size of this memory area in bytes, expressed as a SizeEstimator
	 *            object.
	 * @throws IllegalArgumentException
	 *             if size is null.
	 */
	protected MemoryArea(SizeEstimator size) {
		this(size, null);
	}

	/**
	 * Constructor available only to subclasses.
	 *
	 * @param size
	 *            size of this memory area in bytes.
	 * @param logic
	 *            the runnable object whose run() method to use for executing
	 *            enter().
	 */
	protected MemoryArea(long size, Runnable logic) {
		ensureMemoryTypeSupported();

		this.logic = logic;
		// check null passed as logic is DONE in methods that use logic
		sizeInBytes = size;
	}

	/**
	 * Constructor available only to subclasses.
	 *
	 * @param size
	 *            size of this memory area in bytes.
	 * @param logic
	 *            the runnable object whose run() method to use for executing
	 *            enter().
	 * @throws IllegalArgumentException
	 *             if size is null.
	 */
	protected MemoryArea(SizeEstimator size, Runnable logic) {
		this(getEstimate(size), logic);
	}

	/**
	 * This method will be implemented in the MemoryArea subclasses.
	 * Return true if number of consumed blocks is greater than zero
	 */
	protected boolean memoryNeedsToBeFreed() {
		return numBlocks > 0;
	}

	/**
	 * This method will be implemented in the MemoryArea subclasses.
	 * Returns true if the blocks need to be cleared
	 */
	protected boolean memoryNeedsToBeCleared() {
		return false;
	}

	/**
	 * Makes the allocated memory blocks available to the VM again.
	 *
	 * @throws java.lang.IllegalStateException
	 *             If clearing is not supported for this memory area type
	 */
	protected void clearMemory() {
		throw new IllegalStateException ("Memory clearing not supported for this memory area type");
	}

	/**
	 * isStacked is 0 if the current thread is not in the scope stack of this
	 * memory area, 1 otherwise.
	 */
	int isStacked = 0;

	/**
	 * Increments the reference counter.
	 *
	 * @param isShared
	 *		  tells if we have to check ScopedMemory for special cases
	 */
	void incReferenceCount(boolean isShared) {
		/* do nothing */
	}

	/**
	 * Decrements the reference counter.
	 *
	 * @param isShared
	 *		  tells if we have to check ScopedMemory for special cases
	 */
	void decReferenceCount(boolean isShared) {
		/* do nothing */
	}

	/**
	 * Enter this memory object and execute logic.run().
	 * @throws IllegalArgumentException if no runnable object was passed to
	 *    the constructor.
	 */
	public void enter() {
		enter(logic);
	}

	/**
	 * Enter this memory object, with the Runnable logic.
	 */
	public void enter(Runnable logic) {
		enter(logic, true);
	}

	/**
	 * called by EventThreadInMA only!
	 */
	void enterInternal(Runnable logic) {
		enter(logic, true);
	}

	/**
	 * Enter this memory object and execute `logic'. If checkRTThread is true,
	 * ensure current thread inherits RealtimeThread.
	 *
	 * @param logic
	 *            the code to execute inside this memory area
	 * @param checkRTThread
	 *            whether to check the type of thread we are currently running in.
	 * @throws IllegalArgumentException
	 *			if logic is null.
	 * @throws IllegalStateException
	 *			if strictRTSJ and Thread.currentThread() does not inherit RealtimeThread
	 */
	void enter(Runnable logic, boolean checkRTThread) {
		// A null logic is rejected here, which also covers enter() on an area constructed without
		// logic.
		if (logic == null)
			throw new IllegalArgumentException("logic parameter is null");
		// executeInArea passes false, so it skips the RealtimeThread check.
		if (checkRTThread)
			checkForRTThread();

		Throwable exception = null;

		// The area that was current before entering this one.
		int level = AllocationScopeStack.getDepth();
		// This is the area current before this one: the entry just below the top of the stack, or
		// HeapMemory when the stack is empty. It is passed to getPropagatableException, which
		// subclasses may override.
		MemoryArea execAreaIfNotAlreadyParent = (level > 0?
			AllocationScopeStack.getOuter(level - 1) :
			HeapMemory.instance());

		// push returns the allocator that was current before, and the finally block hands it back
		// to pop so the stack is restored even when logic throws.
		MemoryArea oldallocator = AllocationScopeStack.push(this);
		try {
			logic.run();
		} catch (Throwable t) {
			exception = getPropagatableException(t, execAreaIfNotAlreadyParent);
		} finally {
			AllocationScopeStack.pop(oldallocator);
		}
		if (exception != null) {
			if (exception instanceof RuntimeException) {
				// The allocation stack has already been restored when the exception is rethrown
				// here, so the caller sees it in its own allocation context.
				throw (RuntimeException)exception;
			}
			if (exception instanceof Error) {
				throw (Error)exception;
			}
			// cannot happen unless logic.run is defined in an interface
			throw new InternalError("logic.run() threw exception that is not declared: " +
					exception.getClass());
		}
	}

	/**
	 * Processes the exception thrown in the logic.run method before begin returned to the user.
	 *
	 * @param t
	 *            exception to be thrown
	 * @param execAllowed
	 *            memory area stayed in for the last execution of logic
	 * @return the processed exception
	 */
	Throwable getPropagatableException(Throwable t, MemoryArea execAllowed) {
		return t;
	}

	/**
	 * Returns the MemoryArea that o is allocated within.
	 *
	 * @return the memory area o is allocated in.
	 */
	public static MemoryArea getMemoryArea(final Object o) {
		if (o == null) {
			throw new IllegalArgumentException("object is null");
		}
		// getMA gives null for immortal objects, and that null is passed on to null2heapMem rather
		// than returned directly.
		MemoryArea self = getMA(o);
		return AllocationScopeStack.null2heapMem(self);
	}

	public long memoryConsumed() {
		return LowLevelRTSJ.blocks2bytes(allocatedBlocks);
	}

	public long memoryRemaining() {
		// Bytes are derived from blocks not yet used: numBlocks minus allocatedBlocks.
		return LowLevelRTSJ.blocks2bytes(numBlocks - allocatedBlocks);
	}

	private void checkNewInstanceException()
	throws IllegalAccessException, InstantiationException, InvocationTargetException {
		// The flag and the result slot are both cleared before rethrowing, so the next allocation
		// does not see this failure again.
		if(newInstanceCausedException_) {
			newInstanceCausedException_ = false;
			Throwable t = (Throwable) newInstance_.recover();
			newInstance_.store(null);

			if(t instanceof IllegalAccessException) {
				throw (IllegalAccessException)t;
			} else if(t instanceof InstantiationException) {
				throw (InstantiationException)t;
			} else if(t instanceof InvocationTargetException) {
				throw (InvocationTargetException)t;
			} else if(t instanceof Error) {
				throw (Error)t;
			} else if(t instanceof RuntimeException) {
				throw (RuntimeException)t;
			} else if(t instanceof Exception) {
			  // Any other checked exception becomes an InstantiationException naming the class,
			  // method and frame of its first stack trace element. The stack trace is read through
			  // executeInArea, so anything it allocates is allocated in this area.
			  final StackTraceElement[] firstStackTraceElement = { null };

			  executeInArea(new Runnable() {
			    	public void run() {
			    		firstStackTraceElement[0] = t.getStackTrace()[0];
			  }
			  });

			  String s = firstStackTraceElement[0].getClassName();
			  String methodName = firstStackTraceElement[0].getMethodName();
			  String cause = firstStackTraceElement[0].toString();
				throw new InstantiationException(s +
				": the specified class object could not be instantiated. " +
				"The problem has been caused by " +
				"invoking the method: " + methodName + " - "+
				"Report: " + cause);
			}
			// cannot happen, our wrapper method should always produce a throwable
			throw new InternalError(
					"Exception signaled by runnable, but value was not an exception: " +
					t);
		}
	}

	private Object getNewInstance(Runnable logic)
		throws InaccessibleAreaException,
			   IllegalAccessException,
			   OutOfMemoryError,
			   InstantiationException,
			   InvocationTargetException {
		// The flag is reset before the runnable runs, so an earlier failure cannot be reported for
		// this call.
		newInstanceCausedException_ = false;
		executeInArea(logic);

		checkNewInstanceException();

		Object result = newInstance_.recover();
		// The slot is emptied after reading, so a later call never returns this object.
		newInstance_.store(null);
		return result;
	}

	/**
	 * Allocate memory in this memory region for an array of `number`
	 * elements of component type `type`.
	 *
	 * @param type
	 *			the class for which to allocate an array
	 * @param number
	 *			the number of elements the new array shall contain
	 * @return the new array
	 * @throws IllegalArgumentException
	 *			number is negative, type is null or type is void
	 * @throws InaccessibleAreaException
	 * @throws OutOfMemoryError
	 */
	public synchronized Object newArray(Class<?> type, int number)
		throws IllegalArgumentException, OutOfMemoryError, InaccessibleAreaException {
		if (number < 0) {
			throw new IllegalArgumentException("number is negative");
		}
		if (type == null) {
			throw new IllegalArgumentException("type is null");
		}
		// Void.TYPE is rejected here so Array.newInstance is never asked for a void array.
		if (type == Void.TYPE) {
			throw new IllegalArgumentException("type is Void");
		}
		this.newType = type;
		this.newLength = number;

		try {
			return getNewInstance(getArray);
		} catch(InstantiationException e) {
			throw new InternalError(e.toString(), e);
		} catch(IllegalAccessException e) {
		  throw new InternalError(e.toString(), e);
		} catch(InvocationTargetException e) {
		  throw new InternalError(e.toString(), e);
		}
	}

	/**
	 * Allocate memory in this memory region for an object of static
	 * type `type`, and return a new instance of type `type` created by
	 * calling the nullary constructor for the class `type`.
	 * @param type
	 * @throws InaccessibleAreaException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	public synchronized Object newInstance(Class<?> type)
	throws IllegalAccessException, InstantiationException {
		if (type == null) {
			throw new IllegalArgumentException("type is null");
		}
		this.newType = type;
		try {
			return getNewInstance(getObject);
		} catch(InvocationTargetException e) {
			// Class.newInstance is not expected to give InvocationTargetException; any that
			// arrives is reported as InstantiationException.
			throw new InstantiationException(e.toString());
		}
	}

	/**
	 * calls newInstance() of the constructor in this memory area and returns
	 * the new instance.
	 * OutOfMemoryError propagates.
	 *
	 * @param c the method for initializing the object
	 * @param args the arguments.
	 * @return an instance of the constructor's class created in this memory area.
	 */
	public synchronized Object newInstance(Constructor<?> c, Object[] args)
	throws IllegalAccessException, InstantiationException,
		InvocationTargetException {
		if (c == null) {
			throw new IllegalArgumentException("c is null");
		}
		// The access check runs before the constructor and arguments are stored in the shared
		// slots.
		AccessCheck.checkAccess(c, c.getModifiers(), c.getDeclaringClass(),
				MemoryArea.class);
		newConstructor_.store(c);
		newArgs_.store(args);
		Object result = getNewInstance(newObjectArgs);

		newConstructor_.store(null);
		newArgs_.store(null);
		return result;
	}

	public long size() {
		return sizeInBytes;
	}

	/**
	 * throws IllegalStateException if
	 * strictRTSJ and Thread.currentThread is not a RealtimeThread.
	 */
	static void checkForRTThread() {
		// When the VM is not strict RTSJ, any thread passes.
		if (strictRTSJ()
		  && !(Thread.currentThread() instanceof RealtimeThread))
			throw new IllegalStateException("operation requires RealtimeThread");
	}

	boolean isPrimordialOrOnStack() {
		// presumed true for all but ScopedMemory:
		return true;
	}

	boolean isPrimordial() {
		// presumed true for all but scoped memory:
		return true;
	}

	public void executeInArea(Runnable logic)
	throws InaccessibleAreaException {
	  if (logic == null) {
		throw new IllegalArgumentException();
	  }
		// The value returned by reset(0) is restored in finally, even when logic throws.
		int cutEndFrom = AllocationScopeStack.reset(0);
		try {
			enter(logic, false);
		} finally {
			AllocationScopeStack.reset(cutEndFrom);
		}
	}

}
