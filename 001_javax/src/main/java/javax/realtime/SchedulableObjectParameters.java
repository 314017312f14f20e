package javax.realtime;

import com.norrerel.jamaica.lang.CpuTime;
import com.norrerel.jamaica.realtime.LowLevelRTSJ;

class SchedulableObjectParameters
{
  /**
   * Value is in nanoseconds: 5000000 ns is 5 ms.
   */
  private static final int DEFAULT_ACCURACY = 5000000;
  static final RelativeTime COST_MONITORING_ACCURACY;

  static {
      // Read from a system property in nanoseconds. Integer.getInteger falls back to the default
      // if the property is missing or not an integer.
      COST_MONITORING_ACCURACY =
          new RelativeTime(0, Integer.getInteger(
                "jamaica.cost_monitoring_accuracy", 
                DEFAULT_ACCURACY).intValue());
  }

  Schedulable so_;
  SchedulingParameters scheduling_;
  ReleaseParameters release_;
  MemoryParameters memory_;
  MemoryArea originalArea_;
  ProcessingGroupParameters group_;
  Scheduler scheduler_;

  private OneShotTimer deadLineTimer_ = null;
  private AbsoluteTime nextDeadline_ = new AbsoluteTime();
  private OneShotTimer overrunTimer_ = null;
  private AbsoluteTime nextCostChecking_ = new AbsoluteTime();

  /**
   * The thread whose CPU time is accounted to the current release, or null.
   * Initially 'so_' if it is a RealtimeThread. It is set by
   * checkStartRelease and cleared by checkStopRelease.
   */
  RealtimeThread releaseThread_ = null;
  
  /**
   * CPU consumption of the release thread when the current release started.
   * Valid only if 'releaseThread_' is not null and 'releaseCpuUsageSet_' is
   * true.
   */
  private long releaseCpuUsage_;
  /**
   * False when the release started with neither a processing group nor an overrun handler. No
   * start value is read then.
   */
  private boolean releaseCpuUsageSet_;

  private RelativeTime currentCost_ = new RelativeTime();
  private RelativeTime remainingCost_ = new RelativeTime();
  private RelativeTime costBudget_ = new RelativeTime();
  private AsyncEvent overrun_ = null;
  private boolean firedOverrun_ = false;

  /**
   * The CPU usage of the Schedulable accumulated within its processing group.
   */
  long usedCostInGroup_ = 0;
  
  /**
   * Whether the Schedulable is within an execution slot of its processing
   * group. If not, checkStartRelease fires the group's miss.
   */
  boolean inExecutionSlot = false;
  
  /**
   * True while the Schedulable has been added to the feasibility analysis
   * of its scheduler.
   */
  boolean addedToFeasibility = false;
  
  /**
   * Memory areas inherited by this Schedulable, as computed by
   * getInheritedMemoryAreas().
   */
  MemoryArea[] inheritedAreas_;
  
  /**
   * Index in 'inheritedAreas_' of the first area that was entered.
   */
  int enteredInherited_; 

  /**
   * Return the memory area of the given object; throw InternalError if it
   * is not the current one.
   */
  static MemoryArea getAndCheckMemoryArea(Object so) {
      // The new Schedulable must have been allocated in the current memory area.
      MemoryArea area = MemoryArea.getMemoryArea(so);
      if (area != LowLevelRTSJ.getMemoryArea()) {
          throw new InternalError(
                  "Current memory area within constructor is different "
                  + "than Schedulable object that was just allocated. "
                  + "Something strange is happening.");
      }
      return area;
  }

  /**
   * Builds a new PriorityParameters object rather than sharing the caller's, because parameter
   * objects record the Schedulables that use them.
   */
  static SchedulingParameters getDefaultSchedulingIfNull (
    SchedulingParameters scheduling)
  {
    final Thread realthread = Thread.currentThread();
    final RealtimeThread rt = 
      (realthread instanceof RealtimeThread) ?
        (RealtimeThread) realthread : null;
    if (scheduling == null) 
    {
      SchedulingParameters sp = 
        (rt == null) ? null : rt.getSchedulingParameters();
      if (sp instanceof PriorityParameters)
        scheduling = 
          new PriorityParameters(((PriorityParameters) sp).getPriority());
      else
        scheduling = 
          new PriorityParameters(
            PriorityScheduler.instance().getNormPriority());
    }
    return scheduling;
  }

  /**
   * A null release becomes aperiodic parameters with all fields null.
   */
  static ReleaseParameters getDefaultReleaseIfNull (ReleaseParameters release)
  {
    if (release == null)
      release = new AperiodicParameters(null, null, null, null);
    return release;
  }

  static MemoryParameters getDefaultMemoryIfNull (MemoryParameters memory)
  {
    return memory; 
  }

  static MemoryArea getDefaultAreaIfNull (MemoryArea area, MemoryArea current)
  {
    if (area == null)
      area = current;
    return area;
  }

  static ProcessingGroupParameters getDefaultGroupIfNull (
    ProcessingGroupParameters group)
  {
    return group;
  }

  static Scheduler getDefaultScheduler()
  {
    final Thread realthread = Thread.currentThread();
    final RealtimeThread rt = 
      (realthread instanceof RealtimeThread) ?
        (RealtimeThread) realthread : null;
    return (rt == null) ? Scheduler.getDefaultScheduler() : rt.getScheduler();
  }
  
  /**
   * Returns the parameters object of <CODE>so_</CODE>.
   */
  static SchedulableObjectParameters getParameters(final Schedulable so_)
  {
    // Only RealtimeThread and AsyncBaseEventHandler are handled. Any other Schedulable throws
    // ClassCastException, and null throws NullPointerException.
    return
      (so_ instanceof RealtimeThread) ?
        ((RealtimeThread) so_).parameters() :
        ((AsyncBaseEventHandler) so_).parameters;
  }
  
  SchedulableObjectParameters (Schedulable pso_)
  {
    so_ = pso_;
    // An event handler has no release thread until checkStartRelease sets one.
    releaseThread_ = (so_ instanceof RealtimeThread) ? (RealtimeThread) so_ : null;
  }

  void setSchedulingParameters (SchedulingParameters scheduling)
    throws IllegalThreadStateException
  {
    synchronized (so_) 
    {  
      // Checked against the scheduler currently set. A null argument is rejected here too, because
      // null is never an instance of PriorityParameters.
      if ( (scheduler_ == PriorityScheduler.instance()) &&
	   ! (scheduling instanceof PriorityParameters) )
      {
	throw new IllegalArgumentException(
	  "PriorityScheduler requires scheduling parameters of class " + 
	  "PriorityParameters.");
      }
  
      // Deregister from the old parameters before switching. SystemPriority.instance never records
      // its users.
      if (scheduling_ != null)
        scheduling_.schedulables.remove(so_);
      scheduling_ = scheduling;
      if ( (scheduling != null) && (scheduling != SystemPriority.instance) )
      {
        scheduling_.schedulables.add (so_);
      }
    }
  }

  void setReleaseParameters (ReleaseParameters release)
    throws IllegalThreadStateException
  {
    synchronized (so_)
    {
        // A periodic thread blocked waiting for its next period must keep periodic parameters.
        if ( (release_ instanceof PeriodicParameters) &&
	        !(release instanceof PeriodicParameters) &&
	        (so_ instanceof RealtimeThread) )
        {
	        RealtimeThread rt = (RealtimeThread) so_;
	        if (rt.waitingForNextPeriod)
	            throw new IllegalThreadStateException(
	                    "trying to change release parameters from period to non-period for a RealtimeThread " + 
	                    "that is currently blocked waiting for the next period.");
	    }
      
        // Taken out of the feasibility analysis before the change and added back after it, so the
        // analysis only sees the new parameters.
        so_.removeFromFeasibility();
  
        if (release_ != null)
            release_.schedulables().remove(so_);
  
        // Called before release_ is replaced. A timer is created only once, so a later release
        // with a different handler keeps the first timer and event.
        createTimers(release);
        release_ = release;
        if (release != null)
            release_.schedulables().add(so_);
          
        so_.addToFeasibility();
    }
  }
  
  /**
   * Create the timers that detect deadline misses and cost overruns, if
   * the given release parameters have the corresponding handlers and the
   * timers do not exist yet.
   */
  void createTimers (final ReleaseParameters release)
  {
    if (deadLineTimer_ == null)
    {
      AsyncEventHandler missHandler = release.missHandler;
      if (missHandler != null)
      {
    	final AsyncEvent missEvent = new AsyncEvent();
    	missEvent.addHandler(missHandler);
        // The timer handler runs at SystemPriority. It deschedules a periodic thread before firing
        // the user's miss event.
        deadLineTimer_ = new OneShotTimer (null, 
          new AsyncEventHandler (SystemPriority.instance,
            null, null, null, null, null)
          {
            public void handleAsyncEvent()
            {
              if (so_ instanceof RealtimeThread)
                ((RealtimeThread) so_).deschedulePeriodic();
              missEvent.fire();
            }
          });
      }
    }
  
    if (overrunTimer_ == null)
    {
      AsyncEventHandler overrunHandler = release.overrunHandler;
      if (overrunHandler != null)
      {
        OneShotTimer overrunTimer = new OneShotTimer (null, 
          new AsyncEventHandler (SystemPriority.instance,
            null, null, null, null, null)
          {
            public void handleAsyncEvent()
            {
              // Fires the overrun if the budget is used up; otherwise re-arms the timer for the
              // remaining budget.
              checkCostBudget(true);
            }
          });
    	
        AsyncEvent overrun = new AsyncEvent();
        overrun.addHandler(overrunHandler);
    	
        // CPU time support is initialized before overrun_ is set. Once overrun_ is non-null,
        // resetCost reads CPU time.
        overrunTimer_ = overrunTimer;
        initCpuTime();
        overrun_ = overrun;
      }
    }
  }
  
  static void initCpuTime()
  {
    // reading the CPU rate makes sure the CPU time support is initialized
	long l = com.norrerel.jamaica.lang.CpuTime.CPU_RATE;
  }

  /**
   * Sets the start of a new release for cost accounting.
   */
  synchronized void resetCost()
  {
    RealtimeThread rt = releaseThread_;
    if (rt == null)
      return;
	
    // With no group and no overrun handler, CPU time is never read, and costInCurrentRelease
    // returns 0.
    if ( (group_ == null) && (overrun_ == null) )
    {
      releaseCpuUsage_ = 0;
      releaseCpuUsageSet_ = false;
    }
    else
    {
      releaseCpuUsage_ = com.norrerel.jamaica.lang.CpuTime.getCpuTime(rt);
      releaseCpuUsageSet_ = true;
    }
  }

  /**
   * @return the number of cycles that the current release has used.
   */
  long costInCurrentRelease()
  { 
    return costInCurrentRelease(false);
  }
    
  private synchronized long costInCurrentRelease(boolean suspendingForSync)
  {
    long cycles;
    RealtimeThread rt = releaseThread_;
    // With suspendingForSync, CPU time is read even if no start value was taken. releaseCpuUsage_
    // is then 0, so the thread's total CPU time is returned.
    if (rt == null || (! releaseCpuUsageSet_ && ! suspendingForSync) )
      cycles = 0;
    else
      cycles = com.norrerel.jamaica.lang.CpuTime.getCpuTime(rt) - releaseCpuUsage_;
    
    return cycles;
  }
  
  /**
   * Fires the overrun event if the current release has exceeded its cost
   * budget. Otherwise, if requested, re-arms the overrun timer for the
   * remaining budget.
   */
  private synchronized void checkCostBudget(boolean suspendingForSync)
  {
    if (firedOverrun_)
      return;
    RealtimeThread rt = releaseThread_;
    if (rt == null)
      return;
    
    // Writes into the preallocated currentCost_ and remainingCost_, so no objects are allocated in
    // this check.
    com.norrerel.jamaica.lang.CpuTime.cycles2RelativeTime(costInCurrentRelease(), currentCost_);

    // Example: budget 10 ms and 12 ms used gives -2 ms, which fires the overrun.
    costBudget_.subtract(currentCost_, remainingCost_);
    
    if (remainingCost_.isNegativeRelativeTime())
    {
      overrun_.fire();
      // Ensures the overrun fires at most once per release. Activation and reset clear this flag.
      firedOverrun_ = true;
    }
    else if (suspendingForSync)
    {
      OneShotTimer overrunTimer = overrunTimer();
  
      overrunTimer.stop();
  
      // move the next check past the remaining budget
      AbsoluteTime nextrun = nextCostChecking_;
      // nextrun is nextCostChecking_ itself, updated in place. Example: the last check was at T
      // and 3 ms of budget remain, so the next check is at T + 3 ms + 5 ms with the default
      // accuracy.
      nextrun.add(remainingCost_, nextrun);
      // next we account the monitor error
      nextrun.add(COST_MONITORING_ACCURACY, nextrun);
      overrunTimer.reschedule(nextrun);
      
      overrunTimer.start();
    }
  }

  /**
   * Enables the monitoring of deadline misses and cost overruns.
   * @param nextStart the start time of the release.
   */
  synchronized void activateMissAndOverrunHandlers (AbsoluteTime nextStart)
  {
    ReleaseParameters release = release_;
  
    if (release.missHandler != null)
    {
      // The timer exists if release_ had a miss handler when it was set, because createTimers ran
      // then.
      OneShotTimer deadLineTimer = deadLineTimer();
      deadLineTimer.reschedule(nextDeadline(nextStart)); 
  
      // it may have been stopped when the last activation stopped.
      deadLineTimer.start();
    }
  
    if (release.overrunHandler != null)
    {
      OneShotTimer overrunTimer = overrunTimer();
      overrunTimer.reschedule(firstCostChecking (nextStart));
      costBudget_.set(release.cost);
      firedOverrun_ = false;
  
      // it may have been stopped when the last activation stopped.
      overrunTimer.start();
    }
  }

  private AbsoluteTime nextDeadline (AbsoluteTime nextRelease_)
  {
    // Returns the shared nextDeadline_ field, which the next call overwrites.
    AbsoluteTime nextDeadline = nextDeadline_;
  
    RelativeTime deadline = release_.deadline;

    // an infinite deadline never expires
    if (deadline.getMilliseconds() == Long.MAX_VALUE &&
        deadline.getNanoseconds() == 999999)
    {
      nextDeadline.set(Long.MAX_VALUE, 999999);
    }
    else
    {
      nextDeadline.set(nextRelease_);
      nextDeadline.add(deadline, nextDeadline);
    }
    return nextDeadline;
  }
  
  /**
   * Example: release at 100 ms with a cost of 2 ms gives the first check at 107 ms with the
   * default 5 ms accuracy. The result is the shared nextCostChecking_.
   */
  private AbsoluteTime firstCostChecking (AbsoluteTime nextRelease_)
  {
    RelativeTime cost = release_.cost;
    AbsoluteTime firstChecking = nextCostChecking_;
  
    // an infinite cost is never checked
    if (cost.getMilliseconds() == Long.MAX_VALUE &&
        cost.getNanoseconds() == 999999)
    {
      firstChecking.set (Long.MAX_VALUE, 999999);
    }
    else
    {
      firstChecking.set(nextRelease_);
      firstChecking.add(cost, firstChecking);
      // allow for the accuracy of the cost monitoring
      firstChecking.add(COST_MONITORING_ACCURACY, firstChecking);
    }
    return firstChecking;
  }

  synchronized void resetMissAndOverrunHandlers (AbsoluteTime nextRelease_)
  {
    OneShotTimer deadLineTimer = deadLineTimer();
  
    if (deadLineTimer != null) 
      deadLineTimer.reschedule(nextDeadline (nextRelease_));
  
    OneShotTimer overrunTimer = overrunTimer();
    if (overrunTimer != null) 
    {
      // Check the ending release against its budget, which may fire the overrun, before the budget
      // is reset for the next one.
      checkCostBudget(false);
         
      overrunTimer.reschedule(firstCostChecking(nextRelease_));
      costBudget_.set(release_.cost);
      firedOverrun_ = false;
    }
  
    // Must come last. It clears releaseThread_, which checkCostBudget needs.
    checkStopRelease();
  }
  
  /**
   * Starts accounting a release in the current thread.
   */
  synchronized void checkStartRelease()
  {    
    // Set before resetCost, which reads the start CPU time of this thread.
    releaseThread_ = RealtimeThread.currentRealtimeThread();
    resetCost();
    
    // A release that starts outside an execution slot of its group counts as a group miss.
    if (! inExecutionSlot)
    {
      ProcessingGroupParameters pgp = group_;
      if (pgp != null)
        pgp.fireMiss();
    }
  }
  
  /**
   * Ends accounting of the current release, adding its cost to the
   * processing group usage.
   */
  private synchronized void checkStopRelease()
  {
    if (group_ != null) 
      usedCostInGroup_ += costInCurrentRelease();
    
    releaseThread_ = null;
  }
  
  synchronized void resetCurrentCostInGroup()
  {
    // cost used so far in the current release does not count for the group
    usedCostInGroup_ = -costInCurrentRelease(true);  
  }

  synchronized long currentCostInGroup()
  {
    return usedCostInGroup_ + costInCurrentRelease(true);
  }
  
  synchronized void stopMissAndOverrunHandlers()
  {
    OneShotTimer dLTimer = deadLineTimer();
    if (dLTimer != null)
      dLTimer.stop();
    
    OneShotTimer ovrTimer = overrunTimer ();
    if (ovrTimer != null)
    { 
      ovrTimer.stop();
      // Final budget check while releaseThread_ is still set; checkStopRelease then clears it.
      checkCostBudget(false);
    }

    checkStopRelease();
  }

  void destroyMissAndOverrunHandlers ()
  {  
    OneShotTimer dLTimer = deadLineTimer();
    if (dLTimer != null)
      dLTimer.destroy();

    OneShotTimer ovrTimer = overrunTimer();
    if (ovrTimer != null)
      ovrTimer.destroy();
  }
  
  private OneShotTimer deadLineTimer ()
  {
    return deadLineTimer_;
  }

  private OneShotTimer overrunTimer ()
  {
    return overrunTimer_;
  }

  void setMemoryParameters (MemoryParameters memory)
    throws IllegalThreadStateException
  {
    synchronized (so_)
    {
      so_.removeFromFeasibility();
      
      if (memory_ != null)
        memory_.schedulables.remove(so_);
      memory_ = memory;
      if (so_ instanceof RealtimeThread)
        ((RealtimeThread) so_).activateMemoryParameters(false);
      
      if (memory != null)
        memory.schedulables.add(so_);
      so_.addToFeasibility();
    }
  }

  /**
   * Both groups are notified. The old group is notified under the lock after removal, and the new
   * one outside the lock once group_ is set.
   */
  void setProcessingGroupParameters (ProcessingGroupParameters group)
  {
    synchronized (so_)
    {
      so_.removeFromFeasibility();
      
      if (group_ != null) 
      {
        group_.schedulables.remove(so_); 
        group_.notifyStateChange();
      }
      
      // CPU time support is initialized before group_ becomes non-null, since resetCost then reads
      // CPU time.
      if (group != null)
        initCpuTime();
      group_ = group;
      if (group != null)
        group.schedulables.add(so_);
    
      so_.addToFeasibility();
    }
    
    // notify the new group after the fields have been set
    if (group != null)
      group.notifyStateChange();
  }

  void setScheduler(Scheduler scheduler)
    throws IllegalArgumentException, IllegalAssignmentError
  {
    synchronized (so_)
    {
      if (scheduler == null)
        throw new IllegalArgumentException("scheduler argument is null");
      
      // re-register with the feasibility analysis of the new scheduler
      boolean wasAdded = addedToFeasibility;
      // Removal happens while scheduler_ still holds the old scheduler.
      if (wasAdded)
        so_.removeFromFeasibility();
      
      this.scheduler_ = scheduler;
      
      if (wasAdded)
        so_.addToFeasibility();
    }
  }
  
  public void setScheduler (Scheduler scheduler, 
    SchedulingParameters scheduling,
    ReleaseParameters release, MemoryParameters memory,
    ProcessingGroupParameters group)
  {
    synchronized (so_)
    {
      if (scheduler == null)
        throw new IllegalArgumentException("scheduler argument is null");
      
      // re-register with the feasibility analysis of the new scheduler
      boolean wasAdded = addedToFeasibility;
      if (wasAdded)
        so_.removeFromFeasibility();
      
      this.scheduler_ = scheduler;
      so_.setSchedulingParameters(scheduling);  
      so_.setReleaseParameters(release);
      so_.setMemoryParameters(memory);
      so_.setProcessingGroupParameters(group);

      if (wasAdded)
        so_.addToFeasibility();
    }
  }

  /**
   * Adds the Schedulable to the feasibility analysis unless it was already
   * added; returns whether that was done and the result is feasible.
   */
  boolean addIfFeasible ()
  {
    // Returns false if there is no scheduler, if the Schedulable was already added, or if it is
    // infeasible. An infeasible Schedulable is removed again.
    boolean feasible = false;
    
    if (scheduler_ != null)
    {
      synchronized (so_)
      { 
        if (! addedToFeasibility)
        {
          feasible = so_.addToFeasibility();
          if (! feasible)
            so_.removeFromFeasibility();
        }
      }
    }
    return feasible;
  }

  public boolean setSchedulingParametersIfFeasible 
    (final SchedulingParameters scheduling)
  {
    boolean feasible;
    synchronized (so_)
    {
      SchedulingParameters schedParam = scheduling;
      if (scheduling == null)
        schedParam = 
          new PriorityParameters(PriorityScheduler.instance().getNormPriority());
  
      SchedulingParameters oldParams = so_.getSchedulingParameters();
      
      so_.removeFromFeasibility();
  
      setSchedulingParameters(schedParam);
    
      feasible = so_.addToFeasibility();
    
      if (! feasible)
      {
        // not feasible: restore the old parameters
        so_.removeFromFeasibility();
        
        // The old parameters are restored and re-added, but the result stays false.
        setSchedulingParameters(oldParams);
        
        so_.addToFeasibility();
      }
    }

    return feasible;
  }
  
  boolean addToFeasibility ()
  {
    synchronized (so_)
    {
      Scheduler scheduler = so_.getScheduler(); 

      boolean feasible;
      if (scheduler == null)
        feasible = false;
      else
      {
        // Once added, it is not added again; feasibility is only queried.
        if (addedToFeasibility)
          feasible = scheduler.isFeasible();
        else 
        {
          feasible = scheduler.addToFeasibility(so_);
          // Marked as added even when infeasible, so removeFromFeasibility can still take it out.
          addedToFeasibility = true;
        }
      }
      return feasible;
    }
  }
  
  public boolean removeFromFeasibility()
  {
    synchronized (so_)
    {
      Scheduler scheduler = so_.getScheduler();
      boolean feasible;
      if (scheduler != null && addedToFeasibility)
      {
        feasible = scheduler.removeFromFeasibility(so_);
        addedToFeasibility = false;
      }
      else
        feasible = false;

      // False if there is no scheduler or the Schedulable was not added.
      return feasible;
    }
  }
  
  void getInheritedMemoryAreas(MemoryArea current)
  {
    final Thread rt = Thread.currentThread();
    
    RealtimeThread rtt = 
      (rt instanceof RealtimeThread) ? (RealtimeThread) rt : null;
    
    if (rtt != null)
    {
      int depth = RealtimeThread.getMemoryAreaStackDepth();
      
      // find the innermost entry of 'originalArea_' on the memory area stack
      int forNotEnteredYet = - 1;
      for (int n = depth-1;
        n >= 0 && forNotEnteredYet < 0;
        n--)
      {  
        if (RealtimeThread.getOuterMemoryArea(n) == originalArea_)
          forNotEnteredYet = n + 1;
      }
      
      // If not on the stack, the whole stack is inherited plus originalArea_. Example: stack A,B,C
      // gives A,B,C,originalArea_. If B is found instead, the result is A,B.
      if (forNotEnteredYet < 0)
        forNotEnteredYet = depth + 1;
      
      inheritedAreas_ = new MemoryArea[forNotEnteredYet];
      for (int n = 0; n < forNotEnteredYet; n++)
      {
        inheritedAreas_[n] = n < depth ? RealtimeThread.getOuterMemoryArea (n) :
          originalArea_;
      }
    }
    else
      setInherited(current, originalArea_, 1);
  }
  
  /**
   * Fills 'inheritedAreas_' with the chain of scope parents of 'current',
   * ending with 'originalArea'.
   */
  private boolean setInherited (MemoryArea current, MemoryArea originalArea,
    int levels)
  {
    // The result runs from the outermost parent (index 0) to originalArea (last). The return value
    // tells the caller whether to store itself. Example: S2 with parent S1 and original H gives
    // S1,S2,H. A primordial original yields just that area.
    boolean stale = true;
    boolean parentStale = true;
    
    if (current == originalArea || originalArea.isPrimordial())
    {
      stale = false;
      levels = 0;
    }
    levels += 1;
    
    if (! (current instanceof ScopedMemory) ||
      ((ScopedMemory) current).getParent() == null)
      inheritedAreas_ = new MemoryArea[levels];
    else
      parentStale = setInherited (((ScopedMemory) current).getParent(), 
        originalArea, levels);    

    if (parentStale)
      inheritedAreas_[inheritedAreas_.length - levels] = current;
    else
      stale = false;
    
    inheritedAreas_[inheritedAreas_.length - 1] = originalArea;
    
    return stale;
  }
}
