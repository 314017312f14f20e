package javax.realtime;

import com.norrerel.jamaica.lang.Wait;

/**
 * This is the base class for classes that handle asynchronous events.
 * It contains the basic methods to handle asynchronous events.  This
 * class is normally not used directly, but via the more abstract class
 * AsyncEventHandler.
 */
public abstract class AsyncBaseEventHandler implements Schedulable {
  /**
   * Internal helper class that will run while there is at least one
   * nondaemon AsyncBaseEventHandler added to at least one
   * AsyncEvent, and keep the VM from exiting in this case.  In this
   * regard, a nondaemon AsyncBaseEventHandler functions like a
   * NoHeapRealtimeThread, also, like a NoHeapRealtimeThread, a
   * nondaemon AsyncBaseEventHandler has a logical execution entity
   * which is not accounted for in checking whether the VM can exit.
   *
   * The alternative would be to keep a reference from an AsyncEvent
   * to all AsyncBaseEventHandlers bound to it, which does introduce
   * additional maintenance overhead and influences GC of
   * AsyncBaseEventHandlers.
   *
   * @see AsyncBaseEventHandler#keepVMAliveCounter
   */
  static class KeepVMAliveThread extends Thread {

    KeepVMAliveThread() {
      super("Keep-VM-Alive Thread (runs while there is a nondaemon "+
	    "AsyncBaseEventHandler)");
    }

    public void run() {
      synchronized (keepVMAliveLock) {
        // The loop rechecks the counter after each wakeup, so a spurious wakeup cannot end the
        // thread while nondaemon handlers are still bound.
        while (keepVMAliveCounter > 0) {
          // Release the lock in this wait() but do not notify
          // anybody on the lock, we just want to keep the VM
          // alive until keepVMAliveCounter is down to zero again.
          Wait.wait(keepVMAliveLock);
        }
	// Prepare a fresh Keep-VM-Alive thread so that a later
	// nondaemon handler can start it again.
	keepVMAliveThread = new KeepVMAliveThread();
      }
    }
  } // class KeepVMAliveThread

  /**
   * Handler parameters.
   */
  SchedulableObjectParameters parameters =
    new SchedulableObjectParameters(this);

  /** True if this handler was created as a noheap handler. */
  final boolean noheap;

  /** True if this AsyncBaseEventHandler has been added to its
   * priority-schedulder.
   */
  boolean addedToPriorityScheduler = false;

  /** The execution logic invoked to run this AsyncBaseEventHandler,
   * may be implemented in Java or C.
   */
  AEHThreadPool.AEHThreadLogic executionThread = null;

  /**
   * The current state of this AsyncBaseEventHandler associated with a
   * thread that may consider it as runnable. May be set from K, may
   * be read from either K or Java.
   */

  volatile int addedToExecutionThread = -1;

  /** True if this AsyncBaseEventHandler is a daemon thread
   */
  private boolean isDaemon = true;

  /** Number of associations with
   * {@link javax.realtime.AsyncEvent AsyncEvent}s to be considered
   * by the Keep-VM-Alive Thread (see {@link #keepVMAliveThread}).
   */
  private int useCount_ = 0;

  /** Number of nondaemon AsyncBaseEventHandlers bound to an
   * AsyncEvent.  Only read or modify while you hold
   * <b>keepVMAliveLock</b>!
   *
   * @see #keepVMAliveLock
   * @see #keepVMAliveThread
   */
  private static int keepVMAliveCounter = 0;

  /**
   * A thread that runs while keepVMAliveCounter>0 and keeps the VM
   * alive.
   *
   * Only synchronize (and modify) on you hold
   * <b>keepVMAliveLock</b>!
   *
   * @see KeepVMAliveThread
   * @see #keepVMAliveLock
   * @see #keepVMAliveCounter
   */
  private static Thread keepVMAliveThread = new KeepVMAliveThread();

  /** Lock monitor for keepVMAliveCounter and keepVMAliveThread.
   */
  private static Object keepVMAliveLock = new Object();

  /**
   * Indicates the time that the last arrival was released
   */
  private AbsoluteTime arrivalTime = new AbsoluteTime();

  /**
   * If the respective aperiodic is sporadic, this field is used to
   * check that we're called with parameters that meet the minimum
   * interarrival time.  Note that the specification explicitly
   * downplays the notion of minimum interarrival time as a notion of
   * "minimum", in fact
   * <pre>
   * <code>SporadicParameters.getMinimumInterarrival()</code>
   * </pre>
   * rather denotes the exact interarrival time for sporadic
   * parameters. For all practical purposes, we handle it that way,
   * that's why we only keep track of the time the last arrival was
   * accepted.
   **/
  private AbsoluteTime lastAcceptedTime =
    new AbsoluteTime(Long.MIN_VALUE, 0);

  /**
   * Used for intermediate calculations in release().
   */
  private RelativeTime interArrivalTime = new RelativeTime();

  /**
   * Queue with time stamps of pending releases.
   */
  private AbsoluteTime[] releaseTimes = null;

  /**
   * Index of the head element of the release
   * queue.
   */
  private int firstReleaseTime = 0;

  /**
   * Number of pending releases: first release is at element
   * firstReleaseTime of releaseTimes, last at
   * <pre><code>
   * firstReleaseTime + fireCount - 1
   * </code></pre>
   * modulo array length.
   *
   * @see #releaseTimes
   */
  private int fireCount = 0;


  /**
   * Check that the given scheduling parameters are in range for
   * their class.
   */
  private static void checkSchedulingParameters
    (SchedulingParameters parameters)
  {
    // Only the parameter classes checked here are range-checked. Both checks can apply to one
    // object.
    if (parameters instanceof PriorityParameters) {
      ((PriorityParameters)parameters).checkInRange();
    }

    if (parameters instanceof ImportanceParameters) {
      ((ImportanceParameters) parameters).checkImportance();
    }
  }

  /**
   * Construct a new <code>AsyncBaseEventHandler</code> object
   * associated with the <code>default scheduler</code>.
   *
   * @see RealtimeThread#RealtimeThread(Scheduler,
   * SchedulingParameters, ReleaseParameters, MemoryParameters,
   * MemoryArea, ProcessingGroupParameters)
   */

  AsyncBaseEventHandler(
                        SchedulingParameters parameters,
                        ReleaseParameters release,
                        MemoryParameters memory,
                        MemoryArea area,
                        ProcessingGroupParameters group,
                        boolean noheap)
  {
    // Null and parameter types other than priority or importance pass this check unchanged. That
    // is why it can run before the defaults replace a null.
    checkSchedulingParameters(parameters);

    MemoryArea currentArea = SchedulableObjectParameters.getAndCheckMemoryArea(this);

    parameters = SchedulableObjectParameters.getDefaultSchedulingIfNull(parameters);
    release = SchedulableObjectParameters.getDefaultReleaseIfNull(release);
    memory = SchedulableObjectParameters.getDefaultMemoryIfNull(memory);
    area = SchedulableObjectParameters.getDefaultAreaIfNull(area, currentArea);
    group = SchedulableObjectParameters.getDefaultGroupIfNull(group);
    Scheduler scheduler =
      SchedulableObjectParameters.getDefaultScheduler();

    // In strict RTSJ mode, a noheap handler and every parameter object it uses must be outside the
    // heap. The memory and group checks allow for null.
    if (noheap && MemoryArea.strictRTSJ()) {
      HeapMemory heap = HeapMemory.instance();
      if (currentArea == heap
          || MemoryArea.getMemoryArea(parameters) == heap
          || MemoryArea.getMemoryArea(release) == heap
          || (memory != null
              && MemoryArea.getMemoryArea(memory) == heap)
          || area == heap
          || (group != null
              && MemoryArea.getMemoryArea(group) == heap)) {
        throw new IllegalArgumentException
          ("AsyncBaseEventHandler with noheap argument set to true "
           + "must be allocated in non-heap memory and all parameters "
           + "must also reside in non-heap memory");
      }
      if (area == heap)
        throw new IllegalArgumentException
          ("noheap AsyncBaseEventHandler must not use HeapMemory as "
           + "default memory area");
    }

    // setScheduler also runs the security manager's scheduler check, so building a handler
    // requires that permission.
    setScheduler(scheduler, parameters, release, memory, group);
    this.parameters.originalArea_ = area;
    this.parameters.getInheritedMemoryAreas(currentArea);
    this.noheap = noheap;
      
    int queueSize = 0;
    // Only AperiodicParameters set an initial queue length. All other release parameters start
    // with an empty queue that release() grows on demand.
    if (this.parameters.release_ instanceof AperiodicParameters) {
      queueSize = ((AperiodicParameters) this.parameters.release_).
        getInitialArrivalTimeQueueLength();
    }
    releaseTimes = new AbsoluteTime[queueSize];
    // Every slot is preallocated here so that release() can store arrival times without allocating
    // until the queue has to grow.
    for (int ii = 0; ii < releaseTimes.length; ii++) {
      releaseTimes[ii] = new AbsoluteTime();
    }
  }

  /**
   * Assigns a new execution thread from the pool to this
   * AsyncBaseEventHandler and frees the previous one, if any.
   * Synchronized to make sure it does not interfere with
   * setScheduler.
   *
   * @param workingThreadExists - only reassign if the presence of an
   * execution thread matches this value.
   */
  synchronized void findThread(boolean workingThreadExists) {
    // With true, only an existing thread is replaced, for example after a change of scheduling
    // parameters. With false, a thread is assigned only if there is none yet.
    if (workingThreadExists != (executionThread != null)) {
      return; // nothing to do
    }

    MemoryArea currentArea = MemoryArea.getMemoryArea(this);
    // Bound handlers never allow heap use. Other handlers allow it only when they live in heap or
    // immortal memory, or have no memory area.
    boolean allowHeap = 
      ! (this instanceof BoundAsyncBaseEventHandler)
      && (
          currentArea == null   // This happens for BoundAEH = Thread 
          || currentArea == HeapMemory.instance()
          || currentArea == ImmortalMemory.instance());


    // The new thread is obtained from the pool before the old one is freed, outside
    // keepVMAliveLock, and according to the current scheduling parameters.
    AEHThreadPool.AEHThreadLogic t = AEHThreadPool.get
      (parameters.scheduling_, noheap, allowHeap);

    // change executionThread and affinity while holding the lock
    // that also protects the use count
    synchronized (keepVMAliveLock) {
      AEHThreadPool.AEHThreadLogic old = executionThread;
      if (old != null)
	AEHThreadPool.free(old);
      // Affinity is applied to the new thread before it is published in executionThread.
      if (this instanceof BoundAsyncEventHandler) {
	Affinity affinity = ((BoundAsyncEventHandler)this).affinity_;
	if (affinity != null)
	  affinity.useFor(t.thread);
      }
      executionThread = t;
    }
  }
   
  /**
   * Get the number of pending events.
   */
  protected int getPendingFireCount() {
    // This read is not synchronized and may be stale while releases or consumers run concurrently.
    return fireCount;
  }
   
  /**
   * Get and clear the number of pending event happenings.
   *   
   */
  protected synchronized int getAndClearPendingFireCount() {
    int cnt = fireCount;
    fireCount = 0;
    return cnt;
  }
   
  /**
   * Get and decrement the pending event happening count. If there are
   * multiple pending happenings, this allows the current
   * handleAsyncEvent to increment the number of upcoming releases. 
   *  
   */
  protected synchronized int getAndDecrementPendingFireCount() {
    // This returns the count from before the decrement, so 1 means the release just consumed was
    // the last one.
    int ret = fireCount;
    if (fireCount > 0) {
      // The head slot is left in place for reuse, and the head advances with wrap-around. When
      // nothing is pending, the count stays 0 and 0 is returned.
      firstReleaseTime++;
      if (firstReleaseTime == releaseTimes.length)
        firstReleaseTime = 0;
      fireCount--;
    } 
    return ret;
  } // getAndDecrementPendingFireCount()

  /**
   * Get and increment the pending event happening count.
   */
  protected synchronized int getAndIncrementPendingFireCount() {
    int res = fireCount;
    try {
      // release() locks this again; Java monitors are reentrant, so this does not block. The
      // returned value is the count before the call, whether or not the release was queued.
      release();
    } catch (MITViolationException e) {
      // MIT violations during the release are silently ignored, the
      // previous fire count is returned anyway.
    } catch (javax.realtime.ArrivalTimeQueueOverflowException e) {
      // queue overflows are ignored as well
    }

    return res;
  }

  /**
   * Get the state of the <tt>isDaemon</tt> flag.
   */
  public final boolean isDaemon() {
    return isDaemon;
  }

  /**
   * Set the <tt>isDaemon</tt> flag.
   */
  public final void setDaemon(boolean daemon) {
    RealtimeSystem.getSecurityManager().checkAEHSetDaemon();

    synchronized (keepVMAliveLock) {
      // keepVMAliveCounter was incremented or not according to isDaemon at the 0-to-1 transition.
      // Changing the flag afterwards would make decUseCount undo an increment that never happened,
      // or skip one that did.
      if (useCount_ > 0) {
        // Once the handler has been added to an event, the daemon
        // setting may no longer change, since the Keep-VM-Alive
        // accounting already depends on it.
        throw new IllegalThreadStateException
          ("handler has already been added to an event");
      }
      isDaemon = daemon;
    }
  }

  /**
   * Called by AsyncEvent in addHandler() to signal that it has been added
   * to a new AsyncEvent.
   */
  synchronized void incUseCount() {
    synchronized (keepVMAliveLock) {
      useCount_++;

      // Make sure an execution thread is assigned if there is none yet
      findThread(false);

      // Only the 0-to-1 transition of a nondaemon handler counts, so a handler bound to several
      // events adds exactly one to keepVMAliveCounter. decUseCount removes it on the matching
      // 1-to-0 transition.
      if (!isDaemon() && useCount_ == 1) {
	
        // only a nondaemon AsyncBaseEventHandler will increase
	// keepVMAliveCounter indicating that something wants
	// to keep the VM from exiting
        keepVMAliveCounter++;

        // A null field means a Keep-VM-Alive thread is already running and still waiting. A Java
        // Thread can be started only once, so the running thread creates the replacement itself
        // when it finishes.
        Thread t = keepVMAliveThread;
        if (t != null) {
          t.start();
          
          // The running thread creates a new one once
          // keepVMAliveCounter has dropped to zero.
          keepVMAliveThread = null;
        }
      }
    }
  }

  /**
   * Called by AsyncEvent in removeHandler() to signal that it has been removed
   * from an AsyncEvent.
   */
  void decUseCount() {
    synchronized (keepVMAliveLock) {
      // This guard keeps extra removals from driving useCount_ negative or decrementing
      // keepVMAliveCounter twice.
      if (useCount_ > 0) {
        useCount_--;
        if (useCount_ == 0) {
          // The pooled execution thread is returned as soon as no event refers to this handler.
          // The next incUseCount gets a new one through findThread(false).
          if (this.executionThread != null) {
            AEHThreadPool.free(this.executionThread);
            this.executionThread = null;
          }
          
          if (!isDaemon()) {
            keepVMAliveCounter--;
            // Waking the Keep-VM-Alive thread is only needed when the counter reaches zero,
            // because that is the only condition its wait loop exits on.
            if (keepVMAliveCounter == 0)
              keepVMAliveLock.notify();
          }
        }
      }
    }
  }

  /**
   * Called once in finalize(), cleans up the same way as removeHandler()
   * if the AsyncBaseEventHandler had not been removed before.
   */
  void resetUseCount() {
    synchronized (keepVMAliveLock) {
      if (useCount_ > 0) {
        // Forcing the count to 1 makes the single decUseCount run the zero-transition cleanup
        // exactly once, however many events still held this handler.
        useCount_ = 1;
        decUseCount();
      }
    }
  }

  /**
   * Get the pending arrival time at index 'index'.  This method is
   * not synchronized.
   *
   * @param index  the release index as seen by the user: 0 is the next
   * pending release.
   */
  AbsoluteTime getArrivalTime(int index) {
    // The wrap uses a single subtraction, so index must be below releaseTimes.length. Example:
    // length 4, firstReleaseTime 3, index 2 maps to slot 1.
    int i1 = firstReleaseTime + index;
    if (i1 >= releaseTimes.length)
      i1 -= releaseTimes.length;

    return releaseTimes[i1];
  }

  /**
   * Replace the absolute time of the youngest pending release by the
   * specified value. 
   */
  private void replaceLastRelease(AbsoluteTime arrivalTime) {
    if (fireCount > 0)
      getArrivalTime(fireCount-1).set(arrivalTime);
  }

  /**
   * Add this release's <tt>arrivalTime</tt> to the arrival times 
   * queue.
   */
  void addRelease(AbsoluteTime arrivalTime) {
    // no synchronization here, the caller is expected to hold the
    // execution thread's monitor
    int ix = fireCount++;
    // The slot already holds a preallocated AbsoluteTime and is overwritten in place, so enqueuing
    // allocates nothing. The caller must have made sure that fireCount is below the queue length.
    getArrivalTime(ix).set(arrivalTime);

    // Miss and overrun handlers are activated only when the queue goes from empty to one pending
    // release, with the arrival time of the new head.
    if (ix == 0)
      parameters.activateMissAndOverrunHandlers(getArrivalTime(0));
  }

  /**
   * Extend the capacity of the arrivalTimes queue.  The new capacity is
   * (2*releaseTimes.length + 1).
   *
   * The new queue is allocated in the memory area of this handler.
   */
  private void extendReleaseQueue() {
    // The new array and its entries are allocated in the memory area holding this handler, so they
    // can be stored in its fields.
    MemoryArea memoryArea = MemoryArea.getMemoryArea(this);

    // Capacity grows as 2n+1, so a queue that starts empty goes 0, 1, 3, 7, 15.
    AbsoluteTime[] newArray =
      (AbsoluteTime[])memoryArea.newArray(AbsoluteTime.class,
                                          2 * releaseTimes.length + 1);

    try {
      for (int ix = 0; ix < newArray.length; ++ix) {
        // Pending entries are copied in logical order, so the ring is unrolled. Example: length 3,
        // firstReleaseTime 2, fireCount 3 maps physical slots 2, 0, 1 to new slots 0, 1, 2 of a
        // length-7 array. The existing AbsoluteTime objects are reused; only the free slots get
        // new ones.
        if (ix < fireCount)
          newArray[ix] = getArrivalTime(ix);
        else
          newArray[ix] = (AbsoluteTime)memoryArea.
            newInstance(AbsoluteTime.class);
      }
    } catch (InstantiationException ex) {
      throw new InternalError(ex.toString());
    } catch (IllegalAccessException ex) {
      throw new InternalError(ex.toString());
    }

    releaseTimes = newArray;
    // This reset is only valid because the copy above placed the old head at index 0.
    firstReleaseTime = 0;
  }

  /**
   * Notify the handler of the event and - for aperiodic handlers -
   * store it's absolute time for later execution.
   */
  void release()
    throws MITViolationException, ArrivalTimeQueueOverflowException
  {
    // The execution thread is read once, before any lock, and the same object is used for the
    // monitor below. It is only assigned by findThread, which incUseCount calls, so a handler that
    // was never added to an event has none, and the synchronized statement then throws
    // NullPointerException. Locks are taken in the order this, then the execution thread.
    AEHThreadPool.AEHThreadLogic ei = executionThread;
    synchronized (this) {
    synchronized (ei) {
      
      // Gather data about the current time.
      Clock.getRealtimeClock().getTime(arrivalTime);
      
      // Accept this arrival only when all requirements are satisfied.
      // (check MIT for SporadicParameters)
      if (parameters.release_ instanceof SporadicParameters) {
        // Long.MIN_VALUE marks that no arrival has been accepted yet, so the first release never
        // fails the minimum interarrival check.
        if (lastAcceptedTime.getMilliseconds() != Long.MIN_VALUE) {
          SporadicParameters sp = (SporadicParameters)parameters.release_;
                   
          // interArrivalTime is a shared scratch field, so this subtraction relies on the monitor
          // of this. Example: last accepted at 100 ms and now 130 ms gives 30 ms, which violates a
          // 50 ms minimum interarrival.
          arrivalTime.subtract(lastAcceptedTime, interArrivalTime);
          RelativeTime mit = sp.getMinimumInterarrival();
          if (interArrivalTime.compareTo(mit) < 0) {
            String behavior = sp.getMitViolationBehavior();
            // Only EXCEPT, IGNORE and REPLACE end the call here. Any other behavior value falls
            // through, and the arrival is queued as if there were no violation.
            if (behavior == "EXCEPT")
              throw new MITViolationException
                ("actual inter-arrival time: " + interArrivalTime
                 + " < "+mit);
            else if (behavior == "IGNORE")
              return;
            else if (behavior == "REPLACE") {
              // The violating arrival overwrites the youngest pending release. lastAcceptedTime is
              // not updated, so the next check still measures from the last arrival that was
              // actually queued. With nothing pending this does nothing.
              replaceLastRelease(arrivalTime);
              return;
            }
          }
        }
      }
      
      // Handlers without AperiodicParameters start with a queue of length 0, so their first
      // release always gets here and takes the SAVE path.
      if (fireCount >= releaseTimes.length) {
        String behavior;
        if (parameters.release_ instanceof AperiodicParameters)
          behavior = ((AperiodicParameters)parameters.release_).
            getArrivalTimeQueueOverflowBehavior();
        else
          behavior = "SAVE";
        
        if (behavior == "EXCEPT")
          throw new ArrivalTimeQueueOverflowException
            ("Handler has "+ (fireCount + 1) + " releases pending");
        else if (behavior == "IGNORE")
          return;
        else if (behavior == "REPLACE") {
          replaceLastRelease(arrivalTime);
          return;
        } else if (behavior == "SAVE") {
          // Growing the queue moves the head to index 0 and keeps the pending entries, so the
          // enqueue below still finds a free slot at index fireCount.
          extendReleaseQueue();
        } else
          throw new InternalError("Unknown arrival time queue "
                                  +"overflow behavior: "+
                                  behavior);
      }
      
      // lastAcceptedTime advances only after the arrival has been handed to the execution thread.
      // Ignored, replaced and rejected arrivals never move the reference point for the minimum
      // interarrival check.
      ei.addHandler(this, arrivalTime);
      lastAcceptedTime.set(arrivalTime);
      
    }
    }
  }

  /**
   * Returns this <code>AsyncBaseEventHandler</code>'s memory area.
   */
  public MemoryArea getMemoryArea()
  {
    return parameters.originalArea_;
  }

  /**
   * Signal intention to make this <code>Schedulable</code> object
   * part of the current system only if feasibility condition is
   * still satisfied.
   *
   * @return <code>true</code> if the feasibility condition is still
   * satisfied sometime during the method invocation; otherwise
   * <code>false</code>.
   *
   * @see #addToFeasibility()
   * @see #removeFromFeasibility()
   */
  public boolean addIfFeasible() {
    return parameters.addIfFeasible();
  }

  /** Signal intention to make this <code>Schedulable</code> object
   * part of the current system.
   *
   * @see #removeFromFeasibility()
   * @see #addIfFeasible()
   */
  public boolean addToFeasibility() {
    return parameters.addToFeasibility();
  }

  /**
   * Set the memory parameter object of this object if feasible.
   *
   * @return <code>true</code> if feasibility is still satisfied,
   * otherwise <code>false</code>.
   *
   * @see #setMemoryParameters(MemoryParameters)
   * @see #setSchedulingParametersIfFeasible(SchedulingParameters)
   * @see #setProcessingGroupParametersIfFeasible(ProcessingGroupParameters)
   * @see #setReleaseParametersIfFeasible(ReleaseParameters)
   */
  public boolean setMemoryParametersIfFeasible(MemoryParameters memory) {
    return getScheduler().setIfFeasible(this,
                                        getReleaseParameters(),
                                        memory,
                                        getProcessingGroupParameters());
  }

  /**
   * Set the release parameter object of this object if feasible.
   *
   * @return <code>true</code> if feasibility is still satisifed,
   * otherwise <code>false</code>.
   *
   * @see #setMemoryParametersIfFeasible(MemoryParameters)
   * @see #setSchedulingParametersIfFeasible(SchedulingParameters)
   * @see #setProcessingGroupParametersIfFeasible(ProcessingGroupParameters)
   * @see #setReleaseParameters(ReleaseParameters)
   */
  public boolean setReleaseParametersIfFeasible(ReleaseParameters release)
    throws IllegalThreadStateException
  {
    return getScheduler().setIfFeasible(this,
                                        release,
                                        getMemoryParameters(),
                                        getProcessingGroupParameters());
  }

  /**
   * Set the processing group parameter object of this object if feasible. null
   * can be used to indicate no processing group.
   *
   * @return <code>true</code> if feasibility is still satisfied,
   * otherwise <code>false</code>.
   *
   * @see #setMemoryParametersIfFeasible(MemoryParameters)
   * @see #setSchedulingParametersIfFeasible(SchedulingParameters)
   * @see #setReleaseParametersIfFeasible(ReleaseParameters)
   * @see #setProcessingGroupParameters(ProcessingGroupParameters)
   */
  public boolean setProcessingGroupParametersIfFeasible(ProcessingGroupParameters group) {
    return getScheduler().setIfFeasible(this,
                                        getReleaseParameters(),
                                        getMemoryParameters(),
                                        group);
  }

  /**
   * Queries the memory parameters of this object. Implementations shall
   * match this getter method with one of the setters that access the
   * value in a synchronized statement.  The <code>MemoryParameter</code>s
   * object will not be cloned.
   *
   * @see #setMemoryParameters(MemoryParameters)
   */
  public MemoryParameters getMemoryParameters() {
    return parameters.memory_;
  }

  /**
   * Queries the release parameters of this object. Implementations shall
   * match this getter method with one of the setters that access the
   * value in a synchronized statement.  The <code>ReleaseParameter</code>s
   * object will not be cloned.
   *
   * @see #setReleaseParameters(ReleaseParameters)
   */
  public ReleaseParameters getReleaseParameters() {
    return parameters.release_;
  }

  /**
   * Queries the scheduler object thie thread is to be scheduled
   * on.
   *
   * @see #setScheduler(Scheduler, SchedulingParameters, ReleaseParameters, MemoryParameters, ProcessingGroupParameters)
   * @see #setScheduler(Scheduler)
   */
  public Scheduler getScheduler() {
    return parameters.scheduler_;
  }

  /**
   * Queries the scheduling parameters of this object. Implementations
   * shall match this getter method with one of the setters that access
   * the value in a synchronized statement.  The
   * <code>SchedulingParameter</code>s object will not be cloned.
   *
   * @see #setSchedulingParameters(SchedulingParameters)
   */
  public SchedulingParameters getSchedulingParameters() {
    return parameters.scheduling_;
  }

  /**
   * Queries the processing group parameters that represent the processing
   * group parameters. Implementations shall match this getter method with
   * the setter that access the value in a synchronized statement.  The
   * <code>ProcessingGroupParameter</code>s object will not be cloned.
   */
  public ProcessingGroupParameters getProcessingGroupParameters() {
    return parameters.group_;
  }

  /**
   * Signal intention to remove this <code>Schedulable</code> object
   * from the current system.
   *
   * @see #addToFeasibility()
   * @see #addIfFeasible()
   */
  public boolean removeFromFeasibility()  {
    return parameters.removeFromFeasibility();
  }

  /**
   * Set memory parameter object of this <code>Schedulable</code>
   * object. A default object must be added based on the memory area.
   * This method sets the values of all object atomically.  The
   * <code>MemoryParameters</code> object may be cloned during the call.
   * This method throws an <code>IllegalThreadStateException</code> if
   * this Schedulable object is added to a Scheduler's feasibility
   * set.
   *
   * @see #setMemoryParametersIfFeasible(MemoryParameters)
   * @see #setProcessingGroupParameters(ProcessingGroupParameters)
   * @see #setReleaseParameters(ReleaseParameters)
   * @see #setSchedulingParameters(SchedulingParameters)
   *
   * @throws IllegalThreadStateException - if the feasibility set is not
   * valid.
   */
  public void setMemoryParameters(MemoryParameters memory)
    throws IllegalThreadStateException
  {
    // only update if the parameters actually change
    if (memory != this.parameters.memory_) {
      this.parameters.setMemoryParameters(memory);
    }
  }

  /**
   * Set the release parameter object of this <code>Schedulable</code>
   * object. A default object must be added based on the release area.
   * This method sets the values of all object atomically.  The
   * <code>ReleaseParameters</code> object may be cloned during the call.
   * This method throws an <code>IllegalThreadStateException</code> if
   * this Schedulable object is added to a Scheduler's feasibility
   * set.
   *
   * @see #setMemoryParameters(MemoryParameters)
   * @see #setProcessingGroupParameters(ProcessingGroupParameters)
   * @see #setReleaseParametersIfFeasible(ReleaseParameters)
   * @see #setSchedulingParameters(SchedulingParameters)
   *
   * @throws IllegalThreadStateException - if the feasibility set
   * is not valid.
   */
  public void setReleaseParameters(ReleaseParameters release)
    throws IllegalThreadStateException
  {
    this.parameters.setReleaseParameters(release);
  }

  /**
   * Sets the scheduler, scheduling parameter, release parameter,
   * memory parameter, and processing group parameter object of this
   * <code>Schedulable</code> object.  A default object must be added
   * based on the region of allocation. This method sets the values of
   * all object atomically.  <b>The parameter objects may be cloned
   * from changing field to field.</b> This method throws an
   * <code>IllegalThreadStateException</code> if this Schedulable
   * object is added to a Scheduler's feasibility set.
   *
   * @param scheduler The new scheduler object for this
   * <code>Schedulable</code> object. If this value is null, the
   * scheduling scheme of this object does not change (though this
   * <code>Schedulable</code> object is checked against the new
   * parameters to determine the feasibility of the system).
   *
   * @param scheduling The new scheduling parameter object for this
   * <code>Schedulable</code>. If this value is null, the scheduling
   * parameter object of this object does not change (though this
   * <code>Schedulable</code> object is checked against the new
   * parameters to determine the feasibility of the system).
   *
   * @param release The new release parameter object for this
   * <code>Schedulable</code>. If this value is null, the release
   * parameter object of this object does not change (though this
   * <code>Schedulable</code> object is checked against the new
   * parameters to determine the feasibility of the system).
   *
   * @param memory The new memory parameter object for this
   * <code>Schedulable</code>. If this value is null, the memory
   * parameter object of this object does not change (though this
   * <code>Schedulable</code> object is checked against the new
   * parameters to determine the feasibility of the system).
   *
   * @param group The new processing group parameter object for this
   * <code>Schedulable</code>. If this value is null, the processing
   * group parameter object of this object does not change (though
   * this <code>Schedulable</code> object is checked against the new
   * parameters to determine the feasibility of the system).
   *
   * @throws IllegalThreadStateException - if the feasibility set is not
   * valid for any reason.
   */
  public void setScheduler(Scheduler scheduler,
                           SchedulingParameters scheduling,
                           ReleaseParameters release,
                           MemoryParameters memory,
                           ProcessingGroupParameters group)
    throws IllegalArgumentException, IllegalAssignmentError,
           IllegalThreadStateException, SecurityException 
  {
    checkSchedulingParameters(scheduling);
    RealtimeSystem.getSecurityManager().checkSetScheduler();
    this.parameters.setScheduler(scheduler,scheduling,release,memory,group);
  }

  /**
   * Sets the Scheduler object of this <code>Schedulable</code> object.
   * This does not alter the scheduling, processing group release,
   * or memory parameters of this Schedulable.
   *
   * @param scheduler The scheduler object for this
   * <code>Schedulable</code>.
   *
   * @throws IllegalThreadStateException - if scheduler is not valid for
   * this.
   */
  public void setScheduler(Scheduler scheduler)
    throws IllegalArgumentException, IllegalAssignmentError,
           SecurityException
  {
    RealtimeSystem.getSecurityManager().checkSetScheduler();
    this.parameters.setScheduler(scheduler);
  }

  /**
   * Set the scheduling parameter object of this <code>Schedulable</code>.
   * The <code>SchedulingParameters</code> object may be cloned during the
   * call.
   * This method throws an <code>IllegalThreadStateException</code> if
   * this Schedulable object is added to a Scheduler's feasibility
   * set.
   *
   * @see #setReleaseParameters(ReleaseParameters)
   * @see #setMemoryParameters(MemoryParameters)
   * @see #setProcessingGroupParameters(ProcessingGroupParameters)
   * @see #setSchedulingParametersIfFeasible(SchedulingParameters)
   * @throws IllegalThreadStateException - if the feasibility set
   * is not valid.
   */
  public void setSchedulingParameters(SchedulingParameters scheduling)
    throws IllegalThreadStateException
  {
    synchronized(this) {
      checkSchedulingParameters(scheduling);
      this.parameters.setSchedulingParameters(scheduling);

      // Update the association of this AsyncBaseEventHandler and its
      // thread if it already has one.
      findThread(true);
    }
  }

  /**
   * Set the processing group parameter object of this object.  null
   * can be used to indicate no processing group.
   *
   * @see #setMemoryParameters(MemoryParameters)
   * @see #setSchedulingParameters(SchedulingParameters)
   * @see #setReleaseParameters(ReleaseParameters)
   * @see #setProcessingGroupParametersIfFeasible(ProcessingGroupParameters)
   *
   * @throws IllegalThreadStateException - if the feasibility set
   * is not valid.
   */
  public void setProcessingGroupParameters(ProcessingGroupParameters group)
  {
    this.parameters.setProcessingGroupParameters(group);
  }

  /**
   * Set the scheduling parameters of this object if feasible.
   *
   * @see #setMemoryParametersIfFeasible(MemoryParameters)
   * @see #setSchedulingParameters(SchedulingParameters)
   * @see #setProcessingGroupParametersIfFeasible(ProcessingGroupParameters)
   * @see #setReleaseParameters(ReleaseParameters)
   */
  public boolean setSchedulingParametersIfFeasible(SchedulingParameters p) {
    synchronized(this) {
      checkSchedulingParameters(p);

      // The thread is only reassigned when the new parameters were accepted as feasible.
      if (parameters.setSchedulingParametersIfFeasible(p)) {
        // update where this AsyncBaseEventHandler is placed
        findThread(true);
        return true;
      } else
        return false;
    }
  }

  /**
   * Set the release and memory parameters of this object if feasible.
   *
   * @param release - new release parameters for this Schedulable.
   *
   * @param memory - new memory parameters for this Schedulable.
   *
   * @return <code>true</code> if feasibility is still satisfied,
   * otherwise <code>false</code>.
   */
  public boolean setIfFeasible(
    ReleaseParameters release,
    MemoryParameters memory
    )
    throws IllegalArgumentException, IllegalAssignmentError,
           IllegalThreadStateException
  {
    return getScheduler().setIfFeasible(this, release, memory,
                                        getProcessingGroupParameters());
  }

  /**
   * Set the scheduling, release and memory parameters of this object
   * if feasible.
   *
   * @param scheduling - new scheduling parameters for this Schedulable.
   *
   * @param release - new release parameters for this Schedulable.
   *
   * @param memory - new memory parameters for this Schedulable.
   *
   * @return <code>true</code> if feasibility is still satisfied,
   * otherwise <code>false</code>.
   */
  public boolean setIfFeasible(
    SchedulingParameters scheduling,
    ReleaseParameters release,
    MemoryParameters memory
    )
    throws IllegalArgumentException, IllegalAssignmentError,
           IllegalThreadStateException
  {
    checkSchedulingParameters(scheduling);

    return getScheduler().setIfFeasible(this, scheduling, release, memory,
                                        getProcessingGroupParameters());
  }

  /**
   * Set the parameters of this object if feasible.
   *
   * @param release - new release parameters for this Schedulable.
   *        Null means that there will be no change in these parameters.
   *
   * @param memory - new memory parameters for this Schedulable.
   *        Null means that there will be no change in these parameters.
   *
   * @param group - new process group parameters for this Schedulable.
   *        Null means that there will be no change in these parameters.
   *
   * @return <code>true</code> if feasibility is still satisfied,
   * otherwise <code>false</code>.
   *
   * @see #setMemoryParametersIfFeasible(MemoryParameters)
   * @see #setSchedulingParametersIfFeasible(SchedulingParameters)
   * @see #setProcessingGroupParametersIfFeasible(ProcessingGroupParameters)
   * @see #setReleaseParametersIfFeasible(ReleaseParameters)
   */
  public boolean setIfFeasible(
    ReleaseParameters release,
    MemoryParameters memory,
    ProcessingGroupParameters group
    )
    throws IllegalArgumentException, IllegalAssignmentError,
           IllegalThreadStateException
  {
    return getScheduler().setIfFeasible(this, release, memory, group);
  }

  /**
   * Set the parameters of this object if feasible.
   *
   * @param scheduling - new scheduling parameters for this Schedulable.
   *        Null means that there will be no change in these parameters.
   *
   * @param release - new release parameters for this Schedulable.
   *        Null means that there will be no change in these parameters.
   *
   * @param memory - new memory parameters for this Schedulable.
   *        Null means that there will be no change in these parameters.
   *
   * @param group - new process group parameters for this Schedulable.
   *        Null means that there will be no change in these parameters.
   *
   * @return <code>true</code> if feasibility is still satisfied,
   * otherwise <code>false</code>.
   *
   * @see #setMemoryParametersIfFeasible(MemoryParameters)
   * @see #setSchedulingParametersIfFeasible(SchedulingParameters)
   * @see #setProcessingGroupParametersIfFeasible(ProcessingGroupParameters)
   * @see #setReleaseParametersIfFeasible(ReleaseParameters)
   */
  public boolean setIfFeasible(
    SchedulingParameters scheduling,
    ReleaseParameters release,
    MemoryParameters memory,
    ProcessingGroupParameters group
    )
    throws IllegalArgumentException, IllegalAssignmentError,
           IllegalThreadStateException
  {
    checkSchedulingParameters(scheduling);

    return getScheduler().setIfFeasible(this, scheduling, release, memory, group);
  }

  /**
   * Set the parameters of this <code>Schedulable</code> if the
   * Schedulers said it is feasible.<p>
   *
   * <code>setIfFeasible(release, grp);</code><p>
   *
   * is an atomic version of...<pre>
   * <code>
   *   boolean feasible;
   *   this.setReleaseParameters(release);
   *   this.setProcessingGroupParameters(grp);
   *   feasible = isFeasible();
   * </code>
   * </pre>
   *
   * @param release - new release parameters for this Schedulable.
   *        Null means that there will be no change in these parameters.
   *
   * @param grp - new process group parameters for this Schedulable.
   *        Null means that there will be no change in these parameters.
   *
   * @return <code>true</code> if feasibility is still satisfied,
   * otherwise <code>false</code>.
   *
   * @see #setIfFeasible(SchedulingParameters, ReleaseParameters,
   *        MemoryParameters, ProcessingGroupParameters)
   * @see #setSchedulingParametersIfFeasible(SchedulingParameters)
   * @see #setReleaseParametersIfFeasible(ReleaseParameters)
   * @see #setProcessingGroupParametersIfFeasible(ProcessingGroupParameters)
   * @see #setMemoryParametersIfFeasible(MemoryParameters)
   *
   * @throws IllegalThreadStateException if schedulable is not added
   *         to a feasibility analyzer.
   *
   * @throws IllegalAssignmentError
   *
   * @throws IllegalArgumentException
   */
  public boolean setIfFeasible(ReleaseParameters release,
                               ProcessingGroupParameters grp)
    throws IllegalArgumentException, IllegalAssignmentError,
           IllegalThreadStateException
  {
    return getScheduler().setIfFeasible(this, release,
                                        getMemoryParameters(), grp);
  }

  /**
   * Finalize this AsyncBaseEventHandler.
   */
  public void finalize()
  {
    parameters.destroyMissAndOverrunHandlers();
    // Miss and overrun handlers are destroyed first, then any remaining event bindings are
    // released as if the handler had been removed.
    resetUseCount();
  }
}
