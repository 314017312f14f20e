package javax.realtime;

import com.norrerel.jamaica.lang.JamaicaSharedSecrets;
import com.norrerel.jamaica.realtime.AllocationScopeStack;
import com.norrerel.jamaica.realtime.CheakyRef;
import com.norrerel.jamaica.realtime.LowLevelRTSJ;
import com.norrerel.jamaica.realtime.MemoryAreaSharedSecrets;

import java.io.PrintWriter;
import java.io.Writer;

/**
 * A ScopedMemory area is one whose entire contents is deleted when there is no thread in that area
 * or its sub-regions.
 * <p>
 * When an area could be (but is not) reclaimed, any objects the area contains whose class defines a
 * finalize method must be finalized before the area is reused.
 */
public abstract class ScopedMemory extends MemoryArea {


	/**
	 * Lock guarding native allocation, freeing and clearing of scoped memory. It is shared by all
	 * scoped areas.
	 */
	static final Object SCOPED_MEMORY_LOCK = new Object();

	/**
	 * Sentinel node marking the end of the list of objects to be finalized.
	 */
	private static final FinalizeNode LAST_FINALIZE_NODE = new FinalizeNode();

	/**
	 * The scope stack index of the first scoped memory.
	 */
	private static final int MIN_SCOPESTACK_INDEX = 2;

	private static final MemoryAreaSharedSecrets.MemoryAreaSecrets MEMORY_AREA_SECRETS = MemoryAreaSharedSecrets
			.getSharedSecrets().getMemoryAreaSecrets();

	/**
	 * A reference to the portal object or null.
	 */
	private CheakyRef<Object> portal_ = new CheakyRef<Object>();

	/**
	 * The parent area while this area is in use, null otherwise.
	 */
	CheakyRef<MemoryArea> parent_ = new CheakyRef<MemoryArea>();

	/**
	 * Number of entries into this area that have not left yet, plus holds taken internally (e.g. by
	 * joinAndEnter or while running finalizers).
	 */
	private volatile int referenceCount = 0;

	/**
	 * Get the reference count of this area. A realtime thread allocated in this area that is still
	 * alive counts as a reference; dead threads are removed from the list.
	 */
	public synchronized int getReferenceCount() {
		int count = referenceCount;
		RealtimeThread t = threadsAllocatedInThisScope();
		// A zero count with a thread allocated here that is still alive is reported as 1. Dead
		// threads are unlinked as they are found. The loop ends once a live thread is seen or the
		// list is empty.
		while (count == 0 && t != null) {
			if (t.isAlive()) {
				// final decrement is still to be processed
				count = 1;
			} else {
				removeThread(t);
				t = threadsAllocatedInThisScope();
			}
		}
		return count;
	}
	
	/**
	 * Increase the reference count of this area and, if incParent is set, of all its parents.
	 */
	synchronized void incReferenceCount(boolean incParent) {
		if (incParent) {
			// Parents are counted first, up the whole chain. parent_ must be set, that is the area
			// entered, whenever incParent is true.
			parent_.recover().incReferenceCount(true);
		}
		referenceCount++;
	}

	/**
	 * Decrease the reference count of this area and, if decParent is set, of all its parents.
	 * Runs pending finalizers and clears the area when it is no longer used.
	 */
	synchronized void decReferenceCount(boolean decParent) {
		referenceCount--;
		// Does nothing unless the count just reached zero, because nextFinalizeNode() hands out
		// nodes only at zero.
		runFinalizers();

		// clearIfRefCountIsZero() stores null into parent_, so the parent has to be read before it
		// runs.
		MemoryArea parent = parent_.recover();

		clearIfRefCountIsZero(); // may reset parent_, so read it before
		if (decParent) {
			parent.decReferenceCount(true);
		}
	}

	/**
	 * Head of the list of objects awaiting finalization, kept as an int handle. It starts at the
	 * sentinel, so the sentinel means the list is empty.
	 */
	private int finalize = LowLevelRTSJ.obj2int(LAST_FINALIZE_NODE);

	/**
	 * An object that becomes unreachable together with this area. Its finalizer frees or clears the
	 * native backing memory.
	 */
	private volatile Object finalizer_ = new Object() {
		// Runs when the area itself becomes unreachable, since this object is referenced only from
		// the area.
		protected void finalize() throws Throwable {
			finalize_synchronized();
			super.finalize();
		}
	};

	/**
	 * Calls to finalize the scoped memory resources are synchronized on this method. This ensures
	 * that we free the memory only when it is not in use (reference count = 0) and do not render it
	 * unusable if the reference count is non zero.
	 *
	 * @throws Throwable On any error.
	 */
	private synchronized void finalize_synchronized() throws Throwable {
		// Freeing or clearing while entries or internal holds remain would pull memory out from
		// under live objects, so this throws instead.
		if (getReferenceCount() > 0) {
			throw new IllegalArgumentException(
					"Cannot finalize() memory area while it is in use.");
		}

		// Only one of freeing or clearing happens. After free() the size is set to 0 so nothing
		// treats the area as still backed.
		if (memoryNeedsToBeFreed()) {
			synchronized (SCOPED_MEMORY_LOCK) {
				free();
			}
			setSizeInBytes(0);
		} else if (memoryNeedsToBeCleared()) {
			synchronized (SCOPED_MEMORY_LOCK) {
				clearMemory();
			}
		}
	}

	/**
	 * True while the area is unused and cleared; the next enter sets its parent.
	 */
	private boolean cleared = true;

	/**
	 * Construct a ScopedMemory area of the given size.
	 *
	 * @param size The size of the area in bytes.
	 */
	public ScopedMemory(long size) {
		this(size, null);
	}

	/**
	 * Construct a ScopedMemory area of the given size with a Runnable object.
	 *
	 * @param size The size of the area in bytes.
	 * @param logic This object's run method is executed upon entry of the ScopedMemory instance.
	 */
	public ScopedMemory(long size, Runnable logic) {
		super(size, logic);

		checkSizeNotNegative(size);
		// StackedMemory areas do not get backing memory from this constructor.
		if (!(this instanceof StackedMemory)) {
			allocateBackingMemory();
		}
	}

	/**
	 * Construct a ScopedMemory area estimated to accommodate the given SizeEstimator.
	 *
	 * @param size An instance of SizeEstimator that provides estimates for this area.
	 */
	public ScopedMemory(SizeEstimator size) {
		this(size, null);
	}

	/**
	 * Construct a ScopedMemory area estimated to accommodate the given SizeEstimator with a
	 * Runnable object.
	 *
	 * @param size An instance of SizeEstimator that provides estimates for this area.
	 * @param logic This object's run method is executed upon entry of the ScopedMemory instance.
	 */
	public ScopedMemory(SizeEstimator size, Runnable logic) {
		this(size.getEstimate(), logic);
	}


	private native void free();

	/**
	 * @see javax.realtime.MemoryArea#enter()
	 */
	public void enter() throws ScopedCycleException {
		super.enter();
	}

	/**
	 * @see javax.realtime.MemoryArea#enter(Runnable)
	 */
	@Override
	public void enter(Runnable logic) throws ScopedCycleException {
		enterInternal(logic);
	}

	/**
	 * @see javax.realtime.MemoryArea#enterInternal(Runnable)
	 */
	@Override
	void enterInternal(Runnable logic) throws ScopedCycleException {
		checkForRTThread();

		// Resets an area left unused before the parent is chosen, so a stale parent cannot cause a
		// ScopedCycleException.
		clearIfRefCountIsZero();
		enter_synchronized();

		try {
			super.enterInternal(logic);
		} finally {
			// Balances the increment in enter_synchronized(), even when the logic throws.
			decReferenceCount(false);
		}
	}

	private synchronized void enter_synchronized() {
		// Set the parent memory area: the innermost scoped memory on the
		// scope stack, or the current memory area if there is none.
		MemoryArea parent = LowLevelRTSJ.getMemoryArea();
		int scopeDepth = AllocationScopeStack.getDepth();
		// Scans from the innermost entry outward for the nearest scoped area. If there is none,
		// the current memory area becomes the parent.
		while (scopeDepth > 0) {
			if (AllocationScopeStack.getOuter(scopeDepth - 1)
					instanceof ScopedMemory) {
				break;
			}
			--scopeDepth;
		}
		if (scopeDepth > 0) {
			parent = AllocationScopeStack.getOuter(scopeDepth - 1);
		}

		// Only the first entry after clearing fixes the parent and depth. A scope directly under
		// heap or immortal memory gets index 2, and a scope inside it gets 3.
		if (cleared) {
			cleared = false;
			parent_.store(parent);
			if (parent instanceof ScopedMemory) {
				scopeStackIndex = parent.scopeStackIndex + 1;
			} else {
				scopeStackIndex = MIN_SCOPESTACK_INDEX;
			}
			maxAssignableScopeStackIndex = scopeStackIndex;
		} else if (parent_.recover() != parent) {
			throw new ScopedCycleException();
		}

		incReferenceCount(false);
	}

	/**
	 * Head of the list of realtime threads allocated in this memory area.
	 */
	private CheakyRef<RealtimeThread> threadsAllocatedInThisScope_ = new CheakyRef<RealtimeThread>();

	/**
	 * First thread in the list of threads allocated in this memory.
	 */
	private RealtimeThread threadsAllocatedInThisScope() {
		return threadsAllocatedInThisScope_.recover();
	}

	/**
	 * Add the given thread as first element of this scope's thread list.
	 *
	 * @param thread Add this thread to the list of threads allocated in this scoped memory.
	 */
	synchronized void addThread(RealtimeThread thread) {
		RealtimeThread nextSchedulable = threadsAllocatedInThisScope();
		if (nextSchedulable != null) {
			nextSchedulable.prevInScope = thread;
		}
		thread.nextInScope = /* first */nextSchedulable;
		threadsAllocatedInThisScope_.store(thread);
		thread.prevInScope = null;
	}

	/**
	 * Remove the argument thread from this scope's list of threads allocated inside this scope.
	 */
	synchronized void removeThread(RealtimeThread thread) {
		if (thread.nextInScope != null) {
			thread.nextInScope.prevInScope = thread.prevInScope;
		}
		if (thread.prevInScope != null) {
			thread.prevInScope.nextInScope = thread.nextInScope;
		} else {
			threadsAllocatedInThisScope_.store(thread.nextInScope);
		}

		// unlink the removed thread
		thread.nextInScope = null;
		thread.prevInScope = null;
	}

	/**
	 * @see javax.realtime.MemoryArea#isPrimordialOrOnStack()
	 */
	boolean isPrimordialOrOnStack() {
		int depth = AllocationScopeStack.getDepth();
		while (depth > 0) {
			if (AllocationScopeStack.getOuter(depth - 1) == this) {
				return true;
			}
			--depth;
		}
		return false;
	}

	/**
	 * @see javax.realtime.MemoryArea#isPrimordial()
	 */
	boolean isPrimordial() {
		return false;
	}

	/**
	 * A method that runs any finalizable objects associated with this MemoryArea.
	 */
	private synchronized void runFinalizers() {
		JamaicaSharedSecrets.JamaicaObject jobj = JamaicaSharedSecrets.getSharedSecrets()
				.getJamaicaObject();
		FinalizeNode node;
		do {
			node = nextFinalizeNode();
			if (node != null) {
				try {
					// Holds the area while a finalizer runs, so code it calls that enters and
					// leaves the area cannot clear it or re-enter this loop. Failures are
					// swallowed so the remaining finalizers still run.
					++referenceCount;
					jobj.runFinalize(node.object);
				} catch (Throwable t) {
					// ignore.
				} finally {
					--referenceCount;
				}
			}
		} while (node != null);
	}

	/**
	 * Get the next finalize node in our linked list or null if there is none.
	 *
	 * @return The next finalize node in our linked list or null if there is none.
	 */
	private synchronized FinalizeNode nextFinalizeNode() {
		FinalizeNode node = null;
		// Nodes are taken only while no entry or hold exists.
		if (referenceCount == 0) {
			node = (FinalizeNode) LowLevelRTSJ.int2obj(finalize);
			if ((node != null) && (node != LAST_FINALIZE_NODE)) {
				finalize = LowLevelRTSJ.obj2int(node.next);
			} else {
				node = null;
			}
		}
		return node;
	}

	/**
	 * Clear the memory area if it is no longer in use and wake up waiting joiners.
	 */
	private synchronized void clearIfRefCountIsZero() {
		if (getReferenceCount() == 0) {
			if (!cleared) {
				parent_.store(null);
				portal_.store(null);
				clearMemoryArea(this);
				cleared = true;
			}
			// Joiners are woken whenever the count is zero, even if the area was already cleared.
			notifyAll();
		}
	}

	/**
	 * Allocate the backing memory.
	 */
	void allocateBackingMemory() {
		if (getNumBlocks() != 0) {
			return; // already allocated
		}
		int numBlocks = LowLevelRTSJ.bytes2blocks(size());
		// A size that maps to zero blocks allocates nothing.
		if (numBlocks > 0) {
			int count = 0;
			int ret = 0;
			// Runs the native allocation with heap as the current allocation context.
			MemoryArea previous = AllocationScopeStack
					.push(HeapMemory.instance());
			try {
				// Up to three attempts when too many areas exist. Before the second and third, gc
				// and finalization let unreachable areas release their slots through finalizer_.
				do {
					if (count > 0) {
						System.gc();
						System.runFinalization();
					}

					synchronized (SCOPED_MEMORY_LOCK) {
						ret = alloc(numBlocks);
					}
				} while ((ret == ALLOC_SCOPED_MEMORY_TOO_MANY_MEMAREAS) && (++count < 3));
			} finally {
				AllocationScopeStack.pop(previous);
			}

			switch (ret) {
			case ALLOC_SCOPED_MEMORY_ALLOCATION_NOT_IN_HEAP:
				throw new InternalError(
						"Trying to allocate a MemoryArea within another MemoryArea");

			case ALLOC_SCOPED_MEMORY_TOO_MANY_MEMAREAS:
				throw new InternalError(
						"Too many MemoryAreas used simultaneously");

			case ALLOC_SCOPED_MEMORY_OUT_OF_MEMORY:
				throw new OutOfMemoryError(
						"Insufficient scoped memory ("
								+ System.getProperty("jamaica.scopedMemorySize")
								+ " bytes). Increase value via Builder option -scopedMemorySize or VM environment variable JAMAICAVM_SCOPEDSIZE.");

			case ALLOC_SCOPED_MEMORY_ALLOCATION_OK:
				break;

			default:
				throw new InternalError("alloc() returned: " + ret);
			}
		}
	}

	private native int alloc(int numBlocks);

	/**
	 * These codes must match the values the native alloc() returns. Any other value becomes an
	 * InternalError.
	 */
	private static final int ALLOC_SCOPED_MEMORY_ALLOCATION_OK = 0;
	private static final int ALLOC_SCOPED_MEMORY_ALLOCATION_NOT_IN_HEAP = 1;
	private static final int ALLOC_SCOPED_MEMORY_TOO_MANY_MEMAREAS = 2;
	private static final int ALLOC_SCOPED_MEMORY_OUT_OF_MEMORY = 3;

	/**
	 * If size is negative then throw IllegalArgmentException()
	 *
	 * @param size Check if this size is negative.
	 */
	private void checkSizeNotNegative(long size) {
		if (size < 0) {
			throw new IllegalArgumentException("negative size of memory area");
		}
	}

	/**
	 * Execute the run() method of the logic object in this ScopedMemory area's context.
	 *
	 * @param logic The code to execute.
	 * @throws InaccessibleAreaException If this area is not already on the current thread's scope
	 *           stack.
	 */
	public void executeInArea(Runnable logic) throws InaccessibleAreaException {
		if (logic == null) {
			throw new IllegalArgumentException();
		}

		int pos = AllocationScopeStack.getDepth();
		// Searches from the innermost entry outward. For example, depth 5 with this area at index
		// 2 runs logic at depth 3, then restores depth 5.
		while ((--pos >= 0) && (AllocationScopeStack.getOuter(pos) != this)) {
		}

		if (pos < 0) {
			throw new InaccessibleAreaException();
		} else {
			int oldDepth = AllocationScopeStack.reset(pos + 1);
			try {
				logic.run();
			} finally {
				AllocationScopeStack.reset(oldDepth);
			}
		}
	}

	/**
	 * @see javax.realtime.MemoryArea#getPropagatableException(Throwable, MemoryArea)
	 */
	Throwable getPropagatableException(Throwable e, MemoryArea memory)
			throws OutOfMemoryError {
		// A throwable allocated in this area is replaced by a ThrowBoundaryError built inside
		// memory, carrying the old stack trace as text.
		if (getMemoryArea(e) == this) {
			ConvertToThrowBoundaryError ctt = new ConvertToThrowBoundaryError(e);
			memory.executeInArea(ctt);
			return ctt.newThrowable;
		} else {
			return e;
		}
	}

	/**
	 * A helper class that allocates a new ThrowBoundaryError in the memory area it is run in,
	 * carrying the stack trace of the old Throwable as message.
	 */
	private class ConvertToThrowBoundaryError implements Runnable {
		/** The old Throwable we are copying the stack trace from. */
		Throwable oldThrowable;
		/** The newly allocated Throwable to whom we print the stack trace. */
		Throwable newThrowable;

		/**
		 * Construct a new ConvertToThrowBoundaryError.
		 *
		 * @param oldThrowable The old throwable whose stack trace we will copy to a new throwable.
		 */
		ConvertToThrowBoundaryError(Throwable oldThrowable) {
			this.oldThrowable = oldThrowable;
			this.newThrowable = null;
		}

		public void run() {
			try {
				// The no-heap flag is lifted only while the trace is printed and is restored in
				// finally.
				boolean wasNoHeap = LowLevelRTSJ.setIsNoHeapThread(false);
				String st;

				try {
					st = getStackTrace(oldThrowable);
				} catch (Throwable t) {
					st = "Creation of stack trace of causing exception failed (maybe inner memory area is too small)";
				} finally {
					LowLevelRTSJ.setIsNoHeapThread(wasNoHeap);
				}

				newThrowable = new ThrowBoundaryError(st);
			} catch (Throwable t) {
				newThrowable = t;
			}
		}
	}

	private String getStackTrace(Throwable t) {
		String stacktrace;
		if (t instanceof ThrowBoundaryError) {
			/* try to get the message, which is the old stack trace */
			stacktrace = t.getMessage();
			/* copy it, if this is necessary */
			stacktrace = copyScopedString(stacktrace);
		} else {
			/* normal case: this should get the stack trace */
			try {
				StringBuffer sb = new StringBuffer();
				t.printStackTrace(new StringBufferPrintWriter(sb));
				stacktrace = sb.toString(); // build String from buffer 
			} catch (MemoryAccessError e) {
				// The stack trace is not accessible from a no-heap thread.
				stacktrace = t.getClass().getName()
						+ ": Stack trace for noheap thread not available. "
						+ "Use -strictRTSJ=false or JAMAICAVM_STRICTRTSJ = 0 to obtain detailed stack trace.";
			}
		}
		return stacktrace;
	}

	/**
	 * Print writer which writes to a StringBuffer.
	 */
	private static class StringBufferPrintWriter extends PrintWriter {
		StringBuffer sb_;

		StringBufferPrintWriter(StringBuffer sb) {
			// The underlying writer discards everything. Text reaches sb_ only through the print
			// overrides below, and the byte writes are dropped.
			super(new Writer() {
				public void write(char[] cbuf, int off, int len) {
					// need this to decouple no-heap thread stack traces from 
					// down stream output streams
				};

				public void flush() {
					// need this to decouple no-heap thread stack traces from 
					// down stream output streams
				};

				public void close() {
					// need this to decouple no-heap thread stack traces from 
					// down stream output streams
				};
			});

			sb_ = sb;
		}

		public boolean checkError() {
			// do nothing
			return false;
		}

		protected void setError() {
			// do nothing
		}

		public void close() {
			// do nothing
		}

		public void flush() {
			// do nothing
		}

		public void print(boolean b) {
			sb_.append(b);
		}

		public void print(int i) {
			sb_.append(i);
		}

		public void print(long l) {
			sb_.append(l);
		}

		public void print(float f) {
			sb_.append(f);
		}

		public void print(double d) {
			sb_.append(d);
		}

		public void print(char c) {
			sb_.append(c);
		}

		public void print(Object obj) {
			sb_.append(obj);
		}

		public void print(String s) {
			sb_.append(s);
		}

		public void print(char[] s) {
			sb_.append(s);
		}

		public void println() {
			print("\n");
		}

		public void println(boolean x) {
			print(x);
			println();
		}

		public void println(int x) {
			print(x);
			println();
		}

		public void println(long x) {
			print(x);
			println();
		}

		public void println(float x) {
			print(x);
			println();
		}

		public void println(double x) {
			print(x);
			println();
		}

		public void println(Object x) {
			print(x);
			println();
		}

		public void println(char x) {
			print(x);
			println();
		}

		public void println(char[] x) {
			print(x);
			println();
		}

		public void write(int b) {
			// do nothing
		}

		public void write(byte[] b, int off, int len) {
			// do nothing
		}

		public void write(String s) {
			print(s);
		}
	}

	/**
	 * Copy a string from an inner scope to the current scope.
	 *
	 * @param str String to be copied
	 * @return The string itself if no copy is needed, otherwise a copy without trailing empty lines.
	 */
	private String copyScopedString(String str) {
		// A higher scopeStackIndex means a deeper area. Strings from the same depth or shallower
		// are returned as they are.
		if (getMemoryArea(str).scopeStackIndex <= LowLevelRTSJ.getMemoryArea().scopeStackIndex) {
			// referenced object isn't younger than current scope: no copy needed
			return str;
		}

		// calculate length of string without trailing empty lines (those
		// that only contain newline characters)
		int len = str.length();
		// Collapses trailing newlines to one. For example, "a\n\n\n" (length 4) is copied as "a\n"
		// (length 2).
		while(len > 1 && str.charAt(len-1) == '\n' && str.charAt(len-2) == '\n') {
			len--;
		}
		
		char copy[] = new char[len];
		for(int i = 0; i < len; i++) {
			copy[i] = str.charAt(i);
		}

		return new String(copy);
	}

	/*****************************************************************************
	 * METHODS RELATED TO REALTIME THREADS
	 ******************************************************************************/

	/**
	 * Join all threads currently linked into this area.
	 *
	 * @return Number of threads joined.
	 */
	private int joinThreads() throws InterruptedException {
		int threadsJoined = 0;
		RealtimeThread rtt = this.threadsAllocatedInThisScope();
		while (rtt != null) {
			rtt.join();
			// The successor is read after the join. Threads added meanwhile are caught by the
			// count check in joinInternal().
			rtt = rtt.nextInScope;
			++threadsJoined;
		}
		return threadsJoined;
	}

	/**
	 * Return the number of threads attached to this MemoryArea.
	 */
	private int numThreads() {
		int count = 0;
		RealtimeThread rtt = this.threadsAllocatedInThisScope();
		while (rtt != null) {
			rtt = rtt.nextInScope;
			++count;
		}
		return count;
	}

	/**
	 * Join the current ScopedMemory instance. If the argument "holdIfFree" is true then hold this
	 * memory area until the joining thread is returned from join.
	 */
	private void joinInternal(HighResolutionTime timeout, boolean holdIfFree) throws InterruptedException {
		boolean joined = false;
		boolean timedOut = false;
		if (timeout != null) {
			// Made absolute once, so repeating the loop does not extend the total wait.
			timeout = timeout.absolute(Clock.getRealtimeClock());
		}
		do {
			int nThreadsJoined = joinThreads();
			// repeat if new threads were added while joining
			
			synchronized (this) {
				// If the thread count changed while joining, new threads arrived and the whole
				// join repeats.
				joined = (nThreadsJoined == numThreads());
				
				if (joined) {
					if (getReferenceCount() > 0) {
						if (timeout == null) {
							this.wait();
						} else {
							timedOut = LowLevelRTSJ.waitFor(this, Clock.getRealtimeClock(), timeout);
						}
					}
					if (holdIfFree) {
						// The hold is taken when the area is free or the wait timed out. Otherwise
						// the join starts over.
						if (getReferenceCount() == 0 || timedOut) {
							incReferenceCount(false);
						} else {
							joined = false;
						}
					}
				}
			}
		} while (!joined);
	}
	
	/**
	 * Wait until this memory area is no longer in use or the given time has passed.
	 *
	 * @param timeout The time limit, must not be null.
	 * @throws InterruptedException If the waiting thread is interrupted.
	 */
	public void join(HighResolutionTime timeout) throws InterruptedException {
		if (timeout == null) {
			throw new IllegalArgumentException("time is null");
		}
		joinInternal(timeout, false);
	}
	
	/**
	 * Wait until this memory area is no longer in use.
	 *
	 * @throws InterruptedException If the waiting thread is interrupted.
	 */
	public void join() throws InterruptedException {
		joinInternal(null, false);
	}
	
	/**
	 * Wait until this memory area is no longer in use, then enter it with the logic given at
	 * construction.
	 *
	 * @throws InterruptedException If the waiting thread is interrupted.
	 */
	public void  joinAndEnter() throws InterruptedException {
		joinAndEnterInternal(logic, null);
	}

	/**
	 * Wait until this memory area is no longer in use or the given time has passed, then enter it
	 * with the logic given at construction.
	 *
	 * @param timeout The time limit, must not be null.
	 * @throws InterruptedException If the waiting thread is interrupted.
	 */
	public void  joinAndEnter(HighResolutionTime timeout) throws InterruptedException {
		joinAndEnter(logic, timeout);	  
	}

	/**
	 * Wait until this memory area is no longer in use, then enter it with the given logic.
	 *
	 * @param logic The code to run in this area.
	 * @throws InterruptedException If the waiting thread is interrupted.
	 */
	public void  joinAndEnter(Runnable logic) throws InterruptedException {
		joinAndEnterInternal(logic, null);
	}

	/**
	 * Wait until this memory area is no longer in use or the given time has passed, then enter it
	 * with the given logic.
	 *
	 * @param logic The code to run in this area, must not be null.
	 * @param timeout The time limit, must not be null.
	 * @throws InterruptedException If the waiting thread is interrupted.
	 */
	public void  joinAndEnter(Runnable logic, HighResolutionTime timeout) throws InterruptedException{
		if (logic == null) {
			throw new IllegalArgumentException("logic is null");
		}
		if (timeout == null) {
			throw new IllegalArgumentException("time is null");
		}
		joinAndEnterInternal(logic, timeout);
	}
	
	/**
	 * Join while holding the area once it is free or the time limit has passed, enter it, then release
	 * the hold.
	 */
	private void joinAndEnterInternal(Runnable logic, HighResolutionTime timeout) throws InterruptedException{
		// The hold from joinInternal() keeps the count above zero, so enterInternal() cannot clear
		// the area in between. It is released in finally.
		joinInternal(timeout, true);
		try {
			enterInternal(logic);
		} finally {
			decReferenceCount(false);
		}
	}
	
	/**
	 * Create a human readable representation.
	 */
	public String toString() {
		return "Scoped memory # " + getIndex();
	}

	/**
	 * @return The maximum size for this scope.
	 */
	public long getMaximumSize() {
		return size();
	}

	/**
	 * Get the portal object for this memory area.
	 *
	 * @requires The current thread is a Schedulable.
	 * @throws MemoryAccessError The portal is in heap memory, strict RTSJ is set and the current
	 *           thread is a no-heap realtime thread.
	 * @throws IllegalAssignmentError The portal's memory area is neither primordial nor on the
	 *           current scope stack.
	 * @throws IllegalThreadStateException The current thread is not a Schedulable.
	 * @effects Get the portal object for this memory area.
	 */
	public synchronized Object getPortal() throws MemoryAccessError,
			IllegalAssignmentError {
		if (!(Thread.currentThread() instanceof Schedulable)) {
			throw new IllegalThreadStateException(
					"Portal object can not be requested by a caller that is not a Schedulable instance");
		}

		Object portal = portal_.recover();
		if (portal != null) {
			MemoryArea m = getMemoryArea(portal);
			// The caller may only receive a portal whose area is primordial or on its scope stack.
			if (!m.isPrimordialOrOnStack()) {
				throw new IllegalAssignmentError(
						"Portal cannot be stored in callers frame");
			} else if (strictRTSJ()) {
				if ((Thread.currentThread() instanceof NoHeapRealtimeThread)
						&& (m == HeapMemory.instance())) {
					throw new MemoryAccessError(
							"Portal object is in heap and current thread is NoHeapRealtimeThread");
				}
			}
		}
		return portal;
	}

	/**
	 * Set the portal object for this memory area.
	 *
	 * @throws InaccessibleAreaException This memory area is not on the current scope stack.
	 * @throws IllegalAssignmentError The given object is NOT allocated in this memory area,
	 *           a primordial area, or an ancestor scoped memory of this memory area.
	 * @throws IllegalThreadStateException The current thread is not a Schedulable.
	 */
	public synchronized void setPortal(Object object) {
		// A null argument is ignored, so the portal cannot be reset to null here.
		if (object != null) {
			if (!(Thread.currentThread() instanceof Schedulable)) {
				throw new IllegalThreadStateException(
						"The portal object can not be set by a caller that is not a Schedulable instance");
			} else if (!this.isPrimordialOrOnStack()) {
				/* we have to check whether the current thread has entered this memory area */
				throw new InaccessibleAreaException("this is not on scope stack");
			} else {
				MemoryArea oa = getMemoryArea(object);
				
				// Objects outside primordial areas must live in this area or one of its scoped
				// ancestors.
				if (!oa.isPrimordial()) {
					MemoryArea area = this;
					
					while (oa != area && area instanceof ScopedMemory) {
						/* now we want to know whether the object is in the 
						 * parent of this memory area. */
						area = ((ScopedMemory) area).getParent();
					}
					
					if (oa != area) {
						throw new IllegalAssignmentError(
								"object cannot be stored in this scoped memory");
					}
				}
			}

			portal_.store(object);
		}
	}

	/**
	 * Get the parent scoped memory of this area.
	 *
	 * @return The parent if this area is in use and its parent is a scoped memory, null otherwise.
	 */
	public ScopedMemory getParent() {
		// Returns null while the area is cleared, and when its parent is not scoped.
		MemoryArea parent = parent_.recover();
		if (parent instanceof ScopedMemory) {
			return (ScopedMemory) parent;
		} else {
			return null;
		}
	}

	private int getNumBlocks() {
		return MEMORY_AREA_SECRETS.getNumBlocks(this);
	}
	
	int getIndex() {
		return MEMORY_AREA_SECRETS.getIndex(this);
	}
	
	void setSizeInBytes(long size) {
		MEMORY_AREA_SECRETS.setSizeInBytes(this, size);
	}
}
