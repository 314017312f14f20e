package javax.realtime;

import com.norrerel.jamaica.realtime.AllocationScopeStack;
import com.norrerel.jamaica.realtime.LowLevelRTSJ;

/**
 * The class RealtimeThread is not tied to any particular implementation
 * of a real-time scheduler. A Java virtual machine conforming to the
 * Real-Time Specification for Java may implement one or more schedulers.
 * A particular scheduler is specified by an element of
 * <code>SchedulingParameters</code>. The scheduler may require the
 * implementation of a specific subclass of <code>SchedulingParameters</code>.
 *
 * This includes the methods typically needed to create and control
 * real-time threads as well as those supporting automatic termination
 * via interrupts.
 **/
public class RealtimeThread extends Thread implements Schedulable {

	Runnable logic;

	private SchedulableObjectParameters parameters_;

	private ScopedMemory scopedMemoryHoldingThisThread;

	boolean addedToPriorityScheduler;

	/** Shared thread group for utility threads. */
	private static final ThreadGroup
	_utilityThreadGroup_ = new ThreadGroup("realtime-utility");

	static ThreadGroup getUtilityThreadGroup() {
		return _utilityThreadGroup_;
	}

	/*************************************************************************
	 *       Advanced capabilities, for internal use, not RTSJ stuff         *
	 *************************************************************************/

	private boolean descheduled;
	private boolean terminated;
	int doInterruptibleNestingLevel;

	/*************************************************************************
	 *                              Constructor                              *
	 *************************************************************************/

	/**
	 * @brief Creates a realtime thread with default parameters.
	 * 
	 * @see java.lang.Thread
	 * @see javax.realtime.PriorityParameters
	 * @see javax.realtime.PeriodicParameters
	 */
	public RealtimeThread() {
		this(null);
	}

	/**
	 * @brief Parameterized constructor
	 * 
	 * @param scheduling The desired scheduling parameters for the specific
	 *                   scheduler used. A default scheduler is provided by the VM.
	 * @see #RealtimeThread(SchedulingParameters, ReleaseParameters)
	 */
	public RealtimeThread(SchedulingParameters scheduling) {
		this(scheduling, null);
	}

	/**
	 * @brief
	 * Creates a realtime thread with the specified scheduling
	 * and release parameters and allocation context, with the
	 * current allocation context.
	 *
	 * The constructor does not add the release to any feasibility
	 * set (see Schedulable).
	 * The default scheduler is used.
	 *
	 * @param scheduling The default scheduling parameters for the default
	 *                   scheduler. If null the constructor substitutes the
	 *                   default PriorityParameters object provided by the
	 *                   scheduler.
	 * @param release    The release characteristics of the schedulable object.
	 *                   Passing null causes the use of the default
	 *                   ReleaseParameters for the scheduler.
	 *
	 * @see javax.realtime.PriorityParameters
	 * @see javax.realtime.ReleaseParameters
	 * @see javax.realtime.PeriodicParameters
	 */
	public RealtimeThread(SchedulingParameters scheduling,
	                      ReleaseParameters release) {

		this(scheduling, release, null, null, null, null);

	}

	synchronized
	void activateMemoryParameters(boolean strict) {

		// If there are no memory parameters, all three budgets are passed as -1. Byte limits are
		// converted to blocks first.
		int memoryAreaBlocks   = -1;
		int immortalBlocks     = -1;
		int allocationRateBlocks = -1;

		if (parameters().memory_ != null) {
			memoryAreaBlocks =
			        LowLevelRTSJ.bytes2blocks(
			                parameters().memory_.getMaxMemoryArea());
			immortalBlocks =
			        LowLevelRTSJ.bytes2blocks(
			                parameters().memory_.getMaxImmortal());
			allocationRateBlocks =
			        LowLevelRTSJ.bytes2blocks(
			                parameters().memory_.getAllocationRate());
		}

		MemoryArea.setMemoryBudgets(this, memoryAreaBlocks,
		                            immortalBlocks, allocationRateBlocks,
		                            strict);
	}

	/**
	 * waiting() returns true only if the caller actually blocked.
	 */
	interface WaitFunction {
		/** Returns true if we were actually waiting. */
		boolean waiting() throws InterruptedException;
	}

	static class Logic implements Runnable {

		public void run() {
			RealtimeThread thread = currentRealtimeThread();


			// Wait until start.
			if (thread.start_.compareTo(thread.currentTime) > 0) {
				boolean done = false;
				while (!done) {
					try {
						RealtimeThread.sleep(thread.start_);
						done = true;
					} catch (InterruptedException e) {
						// Keep sleeping until the start time is reached.
					}
				}
			}

			// Micro-adjust priority for task launching.
			if (thread.getSchedulingParameters() ==
			    SystemPriority.instance) {
				com.norrerel.jamaica.lang.Scheduler.
				microAdjustPriority(Thread.MIN_PRIORITY);
			}

			// Only the outermost pass, with no inherited area entered yet, resets the allocation
			// scope stack to depth 0.
			if(thread.parameters().enteredInherited_ == 0) {
				AllocationScopeStack.reset(0);
			}
			
			MemoryArea[] inheritedAreas_ = thread.parameters().inheritedAreas_;
			// Each pass enters one inherited memory area. The thread's own logic runs only once
			// enteredInherited_ has passed the last area, or when there are none.
			if(inheritedAreas_ == null || 
					thread.parameters().enteredInherited_ >= inheritedAreas_.length) {

				thread.activateMemoryParameters(true);

				try {
					// The flag is true only in strict RTSJ mode and only for NoHeapRealtimeThread.
					LowLevelRTSJ.setIsNoHeapThread(
					        MemoryArea.strictRTSJ() &&
					        thread instanceof NoHeapRealtimeThread);

					thread.run();
				} finally {
					// terminated is set under the thread's monitor, the same lock
					// schedulePeriodic() checks it under, so a finished thread is never
					// rescheduled.
					synchronized (thread) {
						thread.terminated = true;
					}
					thread.parameters().stopMissAndOverrunHandlers();
					thread.parameters().destroyMissAndOverrunHandlers();
					// The no-heap flag is cleared even when run() throws.
					LowLevelRTSJ.setIsNoHeapThread(false);
				}

			} else {
				try {
					// The index is read and then incremented, so work started inside this area
					// sees the next inherited area. The finally restores the index when the area
					// is left, even on an exception.
					inheritedAreas_[thread.parameters().enteredInherited_++].
					enterInternal(this);
				} finally {
					thread.parameters().enteredInherited_--;
				}
			}
			
		}
	}

	/**
	 * Builds a name such as "RealtimeThread[pri=5,periodic]". Release parameters of any other kind
	 * leave the part after the comma empty.
	 */
	private String makeName() {
		StringBuilder builder = new StringBuilder();
		builder.append(this instanceof NoHeapRealtimeThread ?
		               "NoHeapRealtimeThread[pri=" : "RealtimeThread[pri=");
		builder.append(getPriority());
		builder.append(",");
		final ReleaseParameters release = parameters().release_;
		if (release instanceof PeriodicParameters) {
			builder.append("periodic");
		} else
		if (release instanceof SporadicParameters) {
			builder.append("sporadic");
		} else
		if (release instanceof AperiodicParameters) {
			builder.append("aperiodic");
		}
		builder.append("]");
		return builder.toString();
	}

	/**
	 * Creates a realtime thread with the specified attributes.
	 *
	 * @param scheduling The default scheduling parameters for the default
	 *                   scheduler. If null the constructor substitutes the
	 *                   default PriorityParameters object provided by the
	 *                   scheduler.
	 * @param release    The release characteristics of the schedulable object.
	 *                   Passing null causes the use of the default
	 *                   ReleaseParameters for the scheduler.
	 * @param memory     The parameters for memory inspection, usage, and access,
	 *                   or null to use defaults.
	 * @param area       The initial memory area, or null to use the
	 *                   current allocation context.
	 * @param group      The processing group parameters for an associated
	 *                   processing group, or null indicating no
	 *                   association. If an instance is bound to
	 *                   this parameter object it cannot also be bound
	 *                   to another.
	 * @param logic      The Runnable object for the instance to execute. If this
	 *                   parameter is passed null, the logic of the instance must
	 *                   be provided by subclass customization of the run method.
	 *
	 * @see java.lang.Thread
	 * @see javax.realtime.Clock
	 * @see javax.realtime.PriorityParameters
	 * @see javax.realtime.ReleaseParameters
	 * @see javax.realtime.PeriodicParameters
	 * @see javax.realtime.ProcessingGroupParameters
	 */
	public RealtimeThread(SchedulingParameters scheduling,
	                      ReleaseParameters release,
	                      MemoryParameters memory,
	                      MemoryArea area,
	                      ProcessingGroupParameters processingGroup,
	                      Runnable logic) {

		this(scheduling, release, memory, area, processingGroup,
		     logic, null);

	}

	RealtimeThread(SchedulingParameters scheduling,
	               ReleaseParameters release,
	               MemoryParameters memory,
	               MemoryArea area,
	               ProcessingGroupParameters processingGroup,
	               Runnable logic,
	               ThreadGroup threadGroup) {

		// The Thread runs a fresh Logic, not this object. Logic performs the start delay and
		// memory setup before calling run(). The empty name is replaced at the end of
		// construction. A null thread group lets Thread pick the group in its usual way.
		super(threadGroup, new Logic(), "");

		// A thread allocated in a scoped memory remembers that scope, so super_start() can
		// register it there.
		final MemoryArea class_area = MemoryArea.getMemoryArea(this);

		if (class_area instanceof ScopedMemory) {
			this.scopedMemoryHoldingThisThread =
			        (ScopedMemory) class_area;

		}

		addedToPriorityScheduler = false;
		descheduled = false;
		terminated = false;
		doInterruptibleNestingLevel = 0;
		pending_count_ = 0;
		waitingForNextPeriod = false;
		nextPeriod = new AbsoluteTime();
		start_ = new AbsoluteTime();
		currentTime = new AbsoluteTime();

		// Null arguments are replaced by defaults first, so the scheduling check below never sees
		// null.
		MemoryArea memoryArea =
		        SchedulableObjectParameters.getAndCheckMemoryArea(this);

		scheduling = SchedulableObjectParameters.
		             getDefaultSchedulingIfNull(scheduling);
		release = SchedulableObjectParameters.
		          getDefaultReleaseIfNull(release);
		memory = SchedulableObjectParameters.
		         getDefaultMemoryIfNull(memory);
		area = SchedulableObjectParameters.
		       getDefaultAreaIfNull(area, memoryArea);
		processingGroup = SchedulableObjectParameters.
		                  getDefaultGroupIfNull(processingGroup);

		checkSchedulingParameters(scheduling);

		this.logic = logic;

		final Scheduler scheduler =
		        SchedulableObjectParameters.getDefaultScheduler();
		parameters().setScheduler(scheduler, scheduling, release,
		                          memory, processingGroup);
		parameters().originalArea_ = area;
		parameters().getInheritedMemoryAreas(memoryArea);

		// This runs after the parameters are set because makeName() reads release_. The priority
		// in the name is the Thread priority at construction, since start() is what applies the
		// scheduling priority.
		setName(makeName());
	}

	/*************************************************************************
	 *                         RTSJ Spec Methods                             *
	 *************************************************************************/

	SchedulableObjectParameters parameters() {
		// The parameters object is created on the first call and reused afterwards.
		SchedulableObjectParameters parameters = parameters_;
		if (parameters == null) {
			parameters = new SchedulableObjectParameters(this);
			parameters_ = parameters;
		}
		return parameters;
	}

	/**
	 * @brief The logic of the instance to execute.
	 * 
	 * The logic of an instance created with a null logic parameter in the
	 * constructor should supply the logic in the subclass customizing this method.
	 * An instance created with a non-null logic parameter uses that Runnable
	 * instance instead, and may not use this method. This enables subclasses
	 * of this class to redefine the run method, but you must not in any way,
	 * use, override, or rely on the run method of a direct instance of any
	 * subclass of this class.
	 */
	public void run() {
		Runnable logic = this.logic;
		// The check against this stops a thread passed as its own logic from calling run() on
		// itself endlessly.
		if (logic != null && logic != this) {
			logic.run();
		}
	}

	private static void checkSchedulingParameters(final SchedulingParameters parameters) {
		if (parameters instanceof PriorityParameters) {
			((PriorityParameters) parameters).checkInRange();
		}
		if (parameters instanceof ImportanceParameters) {
			((ImportanceParameters) parameters).checkImportance();
		}
	}

	public boolean addToFeasibility() {
		return parameters().addToFeasibility();
	}

	/**
	 * @brief
	 * Returns the instance associated with currently executing realtime thread.
	 * 
	 * This method returns the RealtimeThread or NoHeapRealtimeThread object associated
	 * with the current execution thread.
	 * 
	 * @return the current thread.
	 * 
	 * @throws ClassCastException
	 * Thrown if the current thread is not an instance of RealtimeThread
	 * (including a Java thread).
	 */
	public static RealtimeThread currentRealtimeThread()
	throws ClassCastException {
		return (RealtimeThread) Thread.currentThread();
	}

	/**
	 * @brief
	 * Notifies the scheduler to remove this periodic thread from being
	 * scheduled.
	 * 
	 * Only affects threads with periodic release parameters. A subsequent
	 * call to waitForNextPeriod blocks until schedulePeriodic() is called.
	 */
	public void deschedulePeriodic() {
		// Only periodic threads can be descheduled; for others this call does nothing.
		if (parameters().release_ instanceof PeriodicParameters) {
			descheduled = true;
		}
	}

	/**
	 * @brief
	 * The object used to support memory inspection and usage.
	 * 
	 * @return the MemoryParameters of this object
	 * 
	 */
	public MemoryParameters getMemoryParameters() {
		return parameters().memory_;
	}

	/**
	 * @brief
	 * The initial memory area of this thread.
	 *
	 * @return the memory area given at construction, or the default one.
	 */
	public MemoryArea getMemoryArea() {
		return parameters().originalArea_;
	}

	public ProcessingGroupParameters getProcessingGroupParameters() {
		return parameters().group_;
	}

	public ReleaseParameters getReleaseParameters() {
		return parameters().release_;
	}

	public Scheduler getScheduler() {
		return parameters().scheduler_;
	}

	public SchedulingParameters getSchedulingParameters() {
		return parameters().scheduling_;
	}

	/** Like Thread.interrupt(). */
	public void interrupt() {
		interrupt(this, AsynchronouslyInterruptedException.getGeneric());
	}

	static void interrupt(Thread victim, AsynchronouslyInterruptedException aie) {
		// An interrupt sent to a thread that is not alive, including one not yet started, is
		// dropped.
		if(victim.isAlive()) {
			/* If the thread is alive, we simply set a pending AIE. */
			MemoryArea.setPendingAIE(victim, aie);
		}
	}
	
	public boolean removeFromFeasibility() {
		return parameters().removeFromFeasibility();
	}

	/**
	 * @brief
	 * Notifies the scheduler that this periodic thread can be scheduled again.
	 * 
	 * If the thread was descheduled and has not terminated, its cost is reset,
	 * the next period is moved past the current time, and a thread waiting in
	 * waitForNextPeriod() is woken up.
	 */
	public void schedulePeriodic() {
		// Only periodic threads that were descheduled and have not terminated are affected.
		// Example: nextPeriod 100, period 20, now 175 gives a new nextPeriod of 180.
		final ReleaseParameters release = parameters().release_;
		if (release instanceof PeriodicParameters) {
			final PeriodicParameters parameters =
			        (PeriodicParameters) release;
			synchronized (this) {
				if (!terminated && descheduled) {
					descheduled = false;
					parameters().resetCost();
					Clock.getRealtimeClock().getTime(currentTime);
					nextPeriod.addPeriodsUntilAfter(parameters.getPeriod(),
					                                currentTime);
					// The notify is sent only when a thread is waiting in waitForNextRelease().
					// That thread already added its period, so it waits until the new nextPeriod.
					if (waitingForNextPeriod) {
						notify();
					}
				}
			}
		}
	}

	/**
	 * @param memory Set the parameters for memory usage and access.
	 */
	public void setMemoryParameters(MemoryParameters memory)
	throws IllegalThreadStateException {
		synchronized (this) {
			// Passing the same instance already held is an identity match and changes nothing.
			if (memory != parameters().memory_) {
				parameters().setMemoryParameters(memory);
			}
		}
	}

	public void setProcessingGroupParameters(ProcessingGroupParameters processingGroup) {
		parameters().setProcessingGroupParameters(processingGroup);
	}

	public void setReleaseParameters(ReleaseParameters release)
	throws IllegalThreadStateException {
		parameters().setReleaseParameters(release);
	}

	public void setScheduler(Scheduler scheduler,
	                         SchedulingParameters scheduling,
	                         ReleaseParameters release,
	                         MemoryParameters memory,
	                         ProcessingGroupParameters processingGroup)
	throws IllegalArgumentException, IllegalAssignmentError,
	       IllegalThreadStateException, SecurityException {
		checkSchedulingParameters(scheduling);
		RealtimeSystem.getSecurityManager().checkSetScheduler();
		parameters().setScheduler(scheduler, scheduling,
		                          release, memory, processingGroup);
	}

	public void setScheduler(Scheduler scheduler)
	throws IllegalArgumentException, IllegalAssignmentError,
	       SecurityException {
		RealtimeSystem.getSecurityManager().checkSetScheduler();
		parameters().setScheduler(scheduler);
	}

	public void setSchedulingParameters(SchedulingParameters scheduling)
	throws IllegalThreadStateException {
		synchronized (this) {
			checkSchedulingParameters(scheduling);
			parameters().setSchedulingParameters(scheduling);
			// The priority is applied again so the Thread priority follows the new scheduling
			// parameters.
			setPriority();
		}
	}

	/**
	 * Waits on the calling thread until its nextPeriod on the realtime clock.
	 */
	private static final WaitFunction TIMED_WAIT =
	new WaitFunction() {
		public boolean waiting() throws InterruptedException {
			final RealtimeThread me = currentRealtimeThread();
			return LowLevelRTSJ.waitFor(me,
			                            Clock.getRealtimeClock(),
			                            me.nextPeriod);
		}
	};

	private int pending_count_;

	/**
	 * Waits for aperiodic releases counted by release(). Each return uses up one pending release.
	 * It returns true only if it had to block at least once. For example, two release() calls
	 * before any wait let the next two waits return false without blocking.
	 */
	private static final WaitFunction RELEASE_WAIT =
	new WaitFunction() {
		public boolean waiting() throws InterruptedException {
			boolean ret = false;
			final RealtimeThread me = currentRealtimeThread();
			synchronized (me) {
				// The count is tested in a loop, so a notify that finds no pending release sends
				// the thread back to waiting.
				while (me.pending_count_ == 0) {
					me.wait();
					ret = true;
				}
				me.pending_count_--;
			}
			return ret;
		}
	};

	/**
	 * @brief
	 * Equivalent to call sleep(Clock clock, HighResolutionTime time),
	 * with the clock of the given time.
	 * 
	 * @param time
	 * The duration of the suspension (relative time) or the time at which it
	 * should waken (absolute time). The clock associated with timeobject
	 * determines the interpretation of its absolute time
	 * 
	 * @throws IllegalArgumentException
	 * If time is null, or a relative time is negative.
	 * @throws InterruptedException
	 * If interrupted while asleep.
	 * 
	 * 
	 * @see #sleep(Clock, HighResolutionTime)
	 * @see Thread#sleep(long)
	 */
	public static void sleep(HighResolutionTime time) throws InterruptedException {
		if (time == null) {
			throw new IllegalArgumentException("time mustn't be null");
		}
		sleep(time.getClock(), time);
	}
	
	/**
	 * @brief
	 * Waits until the time elapses measured by the given clock.
	 * 
	 * The clock argument is temporarily set on the time object, changing the
	 * interpretation of absolute time. If clock is null, the realtime clock
	 * is used.
	 * 
	 * @param clock
	 * The clock for recording the duration of the sleep.
	 * @param time
	 * The duration of the suspension (relative time) or the time at which it
	 * should waken (absolute time).
	 * 
	 * 
	 * @throws IllegalArgumentException
	 * If time is null, or if a RelativeTime is negative, or if
	 * clock does not support the concept of date.
	 * @throws InterruptedException
	 * If interrupted while asleep.
	 */
	public static void sleep(Clock clock, HighResolutionTime time)
	throws InterruptedException {

		// All sleepers share one monitor. The checks below run while holding it.
		synchronized (globalSleepObject) {

			if (MemoryArea.strictRTSJ()) {
				// In strict RTSJ mode only realtime threads may sleep here.
				currentRealtimeThread();
			}

			if (time == null) {
				throw new IllegalArgumentException(
				        "time mustn't be null");
			}

			// A relative time is rejected if either its milliseconds or its nanoseconds are
			// negative.
			if ((time instanceof RelativeTime) &&
			    (time.getMilliseconds() < 0
			     || time.getNanoseconds() < 0)) {
				throw new IllegalArgumentException(
				        "time mustn't be negative");
			}

			if(clock == null) {
				clock = Clock.getRealtimeClock();
			}
			
			try {
				// Only whether this throws matters; the offset is not used.
				clock.getEpochOffset();
			} catch (UnsupportedOperationException e) {
				throw new IllegalArgumentException(
				        "given clock doesn't support the " +
				        "concept of date", e);
			}
			
			// The time's own clock is swapped for the sleep. The finally puts it back even if the
			// wait is interrupted.
			final Clock originalClock = time.getClock();
			if(clock != originalClock) {
				time.setClock(clock);
			}
			try {
				LowLevelRTSJ.waitFor(globalSleepObject, clock, time);
			} finally {
				time.setClock(originalClock);
			}
			
		}
	}

	private static final Object globalSleepObject = new Object();

	/*************************************************************************
	 *                      Extra Private Implementation                     *
	 *************************************************************************/

	boolean waitingForNextPeriod;
	private final AbsoluteTime nextPeriod;
	private final AbsoluteTime start_;
	private final AbsoluteTime currentTime;

	RealtimeThread prevInScope;
	RealtimeThread nextInScope;

	/**
	 * Runs a wait function and retries it only when it throws InterruptedException. The first
	 * normal return always ends the loop. An interrupt caught along the way is cleared and then
	 * raised again afterwards, so the caller still sees it once the wait is over.
	 */
	boolean waitForNotInterruptible(WaitFunction waitFunction) {
		boolean ret = false;
		boolean notDone = true;
		boolean gotInterrupted = false;
		boolean notInterruptedUntilNext = true;
		while (notDone) {
			try {
				ret = waitFunction.waiting();
				// Because the first term needs ret false, this reduces to: not ret, and not
				// gotInterrupted, and not notInterruptedUntilNext. Before this assignment
				// notInterruptedUntilNext is still true, so it is always false here. Example: the
				// first call throws and the second returns false; the loop stops after the second
				// call, ret is false, and interrupt() runs.
				notDone = ret == false
				          && (gotInterrupted == false
				              || ret == true)
				          && (notInterruptedUntilNext == false
				              || ret == true);
				notInterruptedUntilNext = false;
			} catch (InterruptedException e) {
				// The pending AIE is cleared so the next call to waiting() does not fail at once
				// on the same interrupt.
				MemoryArea.getPendingAIE(this).clear();
				gotInterrupted = true;
			}
		}
		// This restores the interrupt that was swallowed while retrying. It sets the generic AIE
		// on this thread.
		if (gotInterrupted) {
			interrupt();
		}
		return ret;
	}

	/**
	 * @brief
	 * Sets the ReleaseParameters, MemoryParameters and
	 * ProcessingGroupParameters of a schedulable object if it can be
	 * made feasible.
	 * 
	 * @return true if parameters are set, false otherwise
	 */
	public boolean setIfFeasible(ReleaseParameters release,
	                             MemoryParameters memory,
	                             ProcessingGroupParameters group)
	throws IllegalArgumentException, IllegalAssignmentError,
	       IllegalThreadStateException {
		return getScheduler().setIfFeasible(this, release, memory, group);
	}

	/**
	 * @brief
	 * Sets the ReleaseParameters and ProcessingGroupParameters of a
	 * schedulable object if it can be made feasible.
	 * 
	 * @return true if parameters are set, false otherwise
	 */
	public boolean setIfFeasible(ReleaseParameters release,
	                             ProcessingGroupParameters group)
	throws IllegalArgumentException, IllegalAssignmentError,
	       IllegalThreadStateException {
		return getScheduler().setIfFeasible(this, release, getMemoryParameters(), group);
	}

	/**
	 * @brief
	 * Sets the ReleaseParameters and MemoryParameters of a schedulable
	 * object if it can be made feasible.
	 * 
	 * @return true if parameters are set, false otherwise
	 */
	public boolean setIfFeasible(ReleaseParameters release,
	                             MemoryParameters memory)
	throws IllegalArgumentException, IllegalAssignmentError,
	       IllegalThreadStateException {
		return getScheduler().setIfFeasible(this, release,
		                                    memory,
		                                    getProcessingGroupParameters());
	}

	/**
	 * @brief
	 * Sets the Scheduling parameters of this object and
	 * ReleaseParameters and MemoryParameters of a schedulable
	 * object if it can be made feasible.
	 * 
	 * @return true if parameters are set, false otherwise
	 */
	public boolean setIfFeasible(SchedulingParameters scheduling,
	                             ReleaseParameters release,
	                             MemoryParameters memory)
	throws IllegalArgumentException, IllegalAssignmentError,
	       IllegalThreadStateException {
		checkSchedulingParameters(scheduling);
		return getScheduler().setIfFeasible(this, scheduling,
		                                    release, memory,
		                                    getProcessingGroupParameters());
	}
	
	/**
	 * @brief
	 * The scheduling, release, memory and processing group parameters
	 * of the schedulable object are set to the new values if they pass
	 * the feasibility test.
	 * 
	 * @return true if parameters are set, false otherwise
	 */
	public boolean setIfFeasible(SchedulingParameters scheduling,
	                             ReleaseParameters release,
	                             MemoryParameters memory,
	                             ProcessingGroupParameters group) {
		checkSchedulingParameters(scheduling);
		return getScheduler().setIfFeasible(this, scheduling,
		                                    release, memory, group);
	}

	public boolean addIfFeasible() {
		return parameters().addIfFeasible();
	}

	/**
	 * @brief
	 * Suspends a periodic thread until the next release, ignoring
	 * interrupts while waiting. An interrupt received while waiting is
	 * re-raised afterwards.
	 *
	 * @return the result of the wait.
	 * @throws IllegalThreadStateException
	 *             If the release parameters of the current thread are
	 *             not PeriodicParameters.
	 **/
	@Deprecated
	public static boolean waitForNextPeriod()
	throws IllegalThreadStateException {
		try {
			return waitForNextRelease(false, true);
		} catch (InterruptedException e) {
			// With interruptible false, an InterruptedException can still come from the
			// descheduled wait. It is wrapped here in an IllegalStateException.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @brief
	 * Suspends a periodic thread until the next release.
	 * 
	 * If the thread is interrupted while it is waiting, then it gets the
	 * InterruptedException.
	 * 
	 * @return the result of the wait.
	 * @throws IllegalThreadStateException
	 *             If the release parameters of the current thread are
	 *             not PeriodicParameters.
	 * @throws InterruptedException 
	 *             If the thread is interrupted, while it is waiting.
	 */
	@Deprecated
	public static boolean waitForNextPeriodInterruptible()
	throws IllegalThreadStateException, InterruptedException {
		return waitForNextRelease(true, true);
	}
	
	/**
	 * An aperiodic release arms the miss and overrun handlers with a deadline counted from now.
	 * Every release adds one to the pending count, which RELEASE_WAIT uses up.
	 */
	public synchronized void release() {
		final ReleaseParameters release = parameters().release_;
		if (release instanceof AperiodicParameters) {
			AbsoluteTime absoluteTime =
			        Clock.getRealtimeClock().getTime().
			        add(release.deadline);
			parameters().activateMissAndOverrunHandlers(absoluteTime);
		}
		pending_count_++;
		notify();
	}

	public static boolean waitForNextRelease()
	throws IllegalThreadStateException, InterruptedException {
		return waitForNextRelease(true, false);
	}

	/**
	 * Holds the current thread's monitor for the whole wait. Non-periodic release parameters throw
	 * only when periodOnly is set; otherwise they wait for release() calls.
	 */
	private static boolean waitForNextRelease(boolean interruptible, boolean periodOnly)
	throws IllegalThreadStateException, InterruptedException {
		RealtimeThread me = currentRealtimeThread();

		boolean ret = false;

		synchronized (me) {

			final SchedulableObjectParameters params = me.parameters();
			
			// Stop any running miss and overrun handlers.
			params.stopMissAndOverrunHandlers();

			me.waitingForNextPeriod = true;
			try {
				final ReleaseParameters release = params.release_;
				if (release instanceof PeriodicParameters) {
					final PeriodicParameters parameters =
					        (PeriodicParameters) release;
					// The next release moves one period forward before the descheduled check. For
					// example, a nextPeriod of 100 ms with a period of 20 ms becomes 120 ms.
					// schedulePeriodic() may then push it further while this thread waits below.
					me.nextPeriod.add(parameters.getPeriod(), me.nextPeriod);

					// Block while descheduled.
					while (me.descheduled) {
						// wait() gives up this thread's monitor, so schedulePeriodic() can enter,
						// clear descheduled and notify.
						me.wait();
					}
					params.activateMissAndOverrunHandlers(me.nextPeriod);

					if (interruptible) {
						try {
							ret = TIMED_WAIT.waiting();
						} catch (AsynchronouslyInterruptedException e) {
							// After an asynchronous interrupt, the next period is counted from the
							// current time instead of from the missed release.
							Clock.getRealtimeClock().getTime(me.nextPeriod);
							throw e;
						}
					} else {
						ret = me.waitForNotInterruptible(TIMED_WAIT);
					}
				} else if (periodOnly) {
					throw new IllegalThreadStateException(
					        "ReleaseParameters must be PeriodicParameters");
				} else {
					if (interruptible) {
						ret = RELEASE_WAIT.waiting();
					} else {
						ret = me.waitForNotInterruptible(RELEASE_WAIT);
					}
				}
			} finally {

				// This runs on every exit, including exceptions, so waitingForNextPeriod never
				// stays true after the call returns.
				params.checkStartRelease();

				me.waitingForNextPeriod = false;
			}
		}

		return ret;
	}

	/*************************************************************************
	 *                            Memory area stuff                          *
	 *************************************************************************/

	/**
	 * @brief
	 * Gets the memory area from which allocations are
	 * currently taking place for the currently running thread.
	 * 
	 * @return the innermost <code>MemoryArea</code> on the current
	 *         allocation scope stack.
	 */
	public static MemoryArea getCurrentMemoryArea() {
		// The innermost area sits at depth minus one; a stack of depth 3 gives index 2.
		return AllocationScopeStack.
		       getOuter(AllocationScopeStack.getDepth() - 1);
	}

	/*************************************************************************
	 *                             Launching code                            *
	 *************************************************************************/

	private void super_start() {
		boolean started = false;
		try {
			// The thread is registered with its scope before it starts. If super.start() throws,
			// for example because the thread was already started, the registration is undone.
			if (scopedMemoryHoldingThisThread != null) {
				scopedMemoryHoldingThisThread.addThread(this);
			}
			super.start();
			started = true;
		} finally {
			if (!started) {
				if (scopedMemoryHoldingThisThread != null) {
					scopedMemoryHoldingThisThread.
					removeThread(this);
				}
			}
		}
	}

	private synchronized void setPriority() {
		SchedulingParameters scheduling = parameters().scheduling_;
		// Scheduling parameters other than PriorityParameters fall back to the norm priority of
		// PriorityScheduler.
		setPriority(scheduling instanceof PriorityParameters ?
		            ((PriorityParameters) scheduling).getPriority() :
		            PriorityScheduler.instance().getNormPriority());
	}
	
	public void start() {
		start(PhasingPolicy.ADJUST_IMMEDIATE);
	}

	public void start(PhasingPolicy phasing) {
		synchronized(this) {
			setPriority();
			// Resetting this makes Logic.run() begin with the first inherited memory area. If
			// adjustStart() throws, the thread is not started.
			parameters().enteredInherited_ = 0;
			adjustStart(phasing);
			super_start();
		}
	}

	/**
	 * This method computes the time relative to which the thread
	 * runs, if it has periodic scheduling parameters and
	 * if the start time differs from the release time.
	 */
	private void adjustStart(PhasingPolicy phasing) {
		// Sets start_, the time Logic.run() sleeps until, and nextPeriod, the base for the first
		// release. Worked example: absolute start 100, period 30, now 170. ADJUST_IMMEDIATE gives
		// 170, ADJUST_FORWARD gives 190, ADJUST_BACKWARD gives 160, and STRICT_PHASING throws.
		if (parameters().release_ instanceof PeriodicParameters) {
			PeriodicParameters releaseParams =
			        (PeriodicParameters) parameters().release_;
			HighResolutionTime start = releaseParams.getStart();
			Clock.getRealtimeClock().getTime(currentTime);
			if (start instanceof RelativeTime) {
				if (start.isNegativeRelativeTime()) {
					throw new IllegalArgumentException(
					        "Cannot start in the past!");
				}

				// A relative start is counted from now; for example, now 170 plus 50 gives 220.
				currentTime.add((RelativeTime) start, start_);
				nextPeriod.set(start_);
			} else if (start instanceof AbsoluteTime) {
				// A start time equal to now counts as not in the past.
				if (start.compareTo(currentTime) >= 0) {
					nextPeriod.set(start);
					start_.set(start);
				} else {
					switch (phasing) {
					case ADJUST_IMMEDIATE:
						nextPeriod.set(currentTime);
						start_.set(currentTime);
						break;
					case ADJUST_FORWARD: {
						RelativeTime period =
						        releaseParams.getPeriod();
						start_.set(start);
						start_.addPeriodsUntilAfter(period,
						                            currentTime);
						nextPeriod.set(start_);
						break;
					}
					case ADJUST_BACKWARD: {
						RelativeTime period =
						        releaseParams.getPeriod();
						start_.set(start);
						start_.addPeriodsUntilAfter(period,
						                            currentTime);
						// This steps one period back from the forward result, so the first release
						// lands at or before now.
						start_.subtract(period, start_);
						nextPeriod.set(start_);
						break;
					}
					case STRICT_PHASING:
						throw new IllegalArgumentException(
						        "Cannot start in the past!");
					}
				}
			} else {
				// No start time given, hence now.
				nextPeriod.set(currentTime);
				start_.set(currentTime);
			}
		} else {
			// Not periodic: start_ equals currentTime, so the thread
			// does not wait before running.
			start_.set(currentTime);
		}
	}

	/*************************************************************************
	 *                       Feasibility setter methods                      *
	 *************************************************************************/

	/**
	 * @param processingGroup Set the processing group parameters for an
	 *                        associated processing group if feasible.
	 */
	public boolean setProcessingGroupParametersIfFeasible
	(ProcessingGroupParameters processingGroup) {
		return getScheduler().setIfFeasible(this, getReleaseParameters(),
		                                    getMemoryParameters(),
		                                    processingGroup);
	}

	/**
	 * @param scheduling Set the Scheduling parameters if passing
	 *                   a new one is feasible.
	 */
	public boolean setSchedulingParametersIfFeasible
	(SchedulingParameters scheduling) {
		synchronized (this) {
			checkSchedulingParameters(scheduling);
			// The Thread priority is updated only when the new parameters are accepted.
			if (parameters().setSchedulingParametersIfFeasible(scheduling)) {
				setPriority();
				return true;
			}
		}
		return false;
	}

	/**
	 * @param release Set the Release parameters if feasible.
	 */
	public boolean setReleaseParametersIfFeasible
	(ReleaseParameters release) throws IllegalThreadStateException {
		return getScheduler().setIfFeasible(this, release,
		                                    getMemoryParameters(),
		                                    getProcessingGroupParameters());
	}

	/**
	 * @param memory Set the parameters for memory usage and access if this is
	 *               feasible.
	 */
	public boolean setMemoryParametersIfFeasible(MemoryParameters memory) {
		return getScheduler().setIfFeasible(this, getReleaseParameters(),
		                                    memory, getProcessingGroupParameters());
	}

	/**
	 * @return The depth of the current allocation context stack.
	 */
	public static int getMemoryAreaStackDepth() {
		if (MemoryArea.strictRTSJ()) {
			// In strict RTSJ mode only realtime threads may call this.
			currentRealtimeThread();
		}
		return AllocationScopeStack.getDepth();
	}

	/**
	 * @return instance of MemoryArea corresponding to the appropriate entry in the
	 *           AllocationScopeStack, or null if the index is out of bounds.
	 */
	public static MemoryArea getOuterMemoryArea(int index) {
		if (MemoryArea.strictRTSJ()) {
			// In strict RTSJ mode only realtime threads may call this.
			currentRealtimeThread();
		}
		// An index outside 0 to depth minus one returns null instead of throwing. Index 0 is the
		// outermost area.
		if (index < 0 || index >= getMemoryAreaStackDepth()) {
			return null;
		}
		return AllocationScopeStack.getOuter(index);
	}

	/**
	 * @return The entry in the AllocationScopeStack that corresponds to the
	 *           initial memory area of the currently executing Schedulable.
	 */
	public static int getInitialMemoryAreaIndex() {
		final RealtimeThread cur = currentRealtimeThread();
		final MemoryArea myArea = cur.getMemoryArea();
		// The search runs from outermost to innermost and compares by identity, so the outermost
		// match wins. A non-realtime caller fails in currentRealtimeThread() with
		// ClassCastException.
		for (int i = 0, n = getMemoryAreaStackDepth(); i < n; i++) {
			if (getOuterMemoryArea(i) == myArea) {
				return i;
			}
		}
		throw new IllegalStateException("Could not find initial memory " +
		                                "area on the scope stack");
	}
}
