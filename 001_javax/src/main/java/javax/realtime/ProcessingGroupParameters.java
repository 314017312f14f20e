package javax.realtime;

import com.norrerel.jamaica.lang.CpuTime;
import com.norrerel.jamaica.lang.ProcessingGroupParametersAccessor;
import com.norrerel.jamaica.lang.ProcessingGroupParametersExtension;

/**
 * The ProcessingGroupParameters class is used to
 * create a schedulable object that bounds the CPU utilization for a set of
 * schedulable objects. CPU utilization is bounded for the entire set for
 * a group of schedulable objects; the capacity parameters only affect the
 * aggregate behavior of the schedulable objects added to it. The
 * ProcessingGroupParameters is a container for relatively simple data at its
 * core and usage is similar in intent to the builtin Java collections, such as
 * {@link java.util.List java.util.List} or {@link java.util.Set java.util.Set}.
 * These classes do not add any other
 * direct functionality to RealtimeThreads and AsyncEventHandlers ,
 * rather they simply help to configure them.
 */
public class ProcessingGroupParameters
  implements Cloneable {

  static {
    // Registers an accessor that lets the runtime package reach this group's private extension
    // object.
    ProcessingGroupParametersAccessor.setPGPAccessor(
      new ProcessingGroupParametersAccessor() {
          public ProcessingGroupParametersExtension getPGPExtension(
            ProcessingGroupParameters pgp) {
            return pgp.pgpe;
          }
        });
  }

  /** Public interface to Visitor type objects. */
  public interface Visitor {
    /** A method called on threads that are members of
     * this ProcessingGroupParameters.
     * @param th the thread visited */
    void visit(Thread th);

    /** A method called on schedulable objects that are members
     * of this ProcessingGroupParameters.
     * @param pp The schedulable object visited */
    void visit(Schedulable pp);
  }
  
  public ProcessingGroupParameters(HighResolutionTime start,
                            RelativeTime /*@ non_null */ period,
                            RelativeTime /*@ non_null */ cost,
                            RelativeTime deadline /*@ non_null */ ,
                            AsyncEventHandler costOverrunHandler,
                            AsyncEventHandler deadlineMissHandler) {
    set(start, period, cost, deadline, costOverrunHandler, deadlineMissHandler,
        false);
    if (!ENFORCEMENT_ENABLED) {
      overrunEntryVisitor = null;
      overrunExitVisitor = null;
    } else {
      // Entry walks the full member set, which yields thread wrappers, so it unwraps them. Exit is
      // applied item by item from the reset visitor, which already passes bare threads.
      overrunEntryVisitor = new SchedulablesAndThreads.Visitor() {
          final Visitor updateVisitor = 
            new UpdateLeastEligibleStatus(true);
          
          public void visit(SchedulablesAndThreads.ThreadWrapper tw) {
            updateVisitor.visit(tw.getThread());
          }
          public void visit(Schedulable s) {
            updateVisitor.visit(s);
          }
        };
      overrunExitVisitor = new UpdateLeastEligibleStatus(false);
    }
  }

  /**
   * Set the parameters if the result is schedulable.
   * 
   * This method sets the processing group's parameters if the resulting
   * set of processing group parameters is determined to be feasible.
   * Parameters that are not feasible will retain
   * their previous values.
   * 
   * If a processing group is already on a feasible set of schedulable
   * objects and the adjustment to the processing group's parameters
   * would render the set infeasible then the parameters are disallowed
   * to be set and the method returns false.
   * 
   * @param period the execution period to be used for the processing group.
   * @param cost the worst case execution budget that will be allowed for
   * the processing group.
   * @param deadline the relative deadline to be used to determine if the
   * processing group misses a deadline. A null value implies that the
   * deadline is the period.
   * @return true if all the members of the processing group remain
   * feasible before and after the change to the processing group.
  */
  public boolean setIfFeasible(
    RelativeTime period,
    RelativeTime cost,
    RelativeTime deadline
  ) {
    return set(
      start_, period, cost, deadline, 
      overrunHandler_, missHandler_, true
    );
  }

  synchronized boolean set(
    HighResolutionTime start,
    RelativeTime period,
    RelativeTime cost,
    RelativeTime deadline,
    AsyncEventHandler overrunHandler,
    AsyncEventHandler missHandler,
    boolean onlyIfFeasible
  ) {
    // A null start means a relative start of zero, counted from when the timers start.
    if (start == null) {
      start = new RelativeTime(0, 0);
    }
    else if (start.isNegativeRelativeTime()) {
      throw new IllegalArgumentException("start is negative " + start);
    }
    // The period must be strictly positive, while a zero cost or zero deadline is accepted.
    if ((period == null) || !period.isGreaterZero()) {
      throw new IllegalArgumentException("period must be > zero: " + period);
    }
    if ((cost == null) || cost.isNegativeRelativeTime()) {
      throw new IllegalArgumentException("cost is negative or null " + cost);
    }
    if (deadline == null) {
      // A null deadline defaults to a separate copy of the period, so later changes to the
      // caller's period object do not affect it.
      deadline = new RelativeTime(period);
    }
    else if (deadline.isNegativeRelativeTime()) {
      throw new IllegalArgumentException("deadline is negative " + deadline);
    }
    boolean feasible = true;
    synchronized (Schedulables.schedulables_lock) {
      HighResolutionTime oldStart = start_;
      RelativeTime oldPeriod = period_;
      RelativeTime oldCost = cost_;
      RelativeTime oldDeadline = deadline_;
      AsyncEventHandler oldOverrunHandler = overrunHandler_;
      AsyncEventHandler oldMissHandler = missHandler_;
      
      // remove from feasibility, make changes and reconsider feasibility.
      for (int i = 0; i < schedulables.v.size(); i++) {
        schedulables.v.elementAt(i).removeFromFeasibility();
      }
      start_ = start;
      period_ = period;
      cost_ = cost;
      deadline_ = deadline;
      overrunHandler_ = overrunHandler;
      missHandler_ = missHandler;
      for (int i = 0; i < schedulables.v.size(); i++) {
        // The loop keeps going after a failure so that every member is re-added, even when the
        // result is infeasible.
        if (!schedulables.v.elementAt(i).addToFeasibility()) {
          feasible = false;
        }
      }
      if (!feasible && onlyIfFeasible) {
        // Don't allow changes if they wouldn't be feasible
        // this will put the group back into the previous feasible state
        set(oldStart, oldPeriod, oldCost, oldDeadline,
            oldOverrunHandler, oldMissHandler, false);
      } else {
        // if the cost has been reset and the current group is already running,
        // the next watchdog run has to take the new cost into account.
        // See: this.checkCostBudget.
        costHasBeenReset_ = hasStarted_ && !oldCost.equals(cost);
      }
    }
    // The timers are always stopped before starting again, so the old timers are destroyed and the
    // new ones pick up the new cost, handlers, period and deadline.
    if (feasible || !onlyIfFeasible) {
      stopCostChecking();
      startCostChecking();
      stopDeadlineChecking();
      startDeadlineChecking();
    }
    return feasible;
  }

  private long getCurrentCost () {
    // The visitor instance is shared, so its sum must be cleared before each traversal. Callers
    // are synchronized, which keeps two traversals from overlapping. The sum is in CPU cycles.
    getCurrentCostVisitor.result = 0;
    schedulables.accept(getCurrentCostVisitor);
    return getCurrentCostVisitor.result; 
  }

  private GetCurrentCostVisitor getCurrentCostVisitor =
    new GetCurrentCostVisitor();

  private static class GetCurrentCostVisitor 
    implements SchedulablesAndThreads.Visitor 
  {
    long result = 0;
    
    public void visit(SchedulablesAndThreads.ThreadWrapper tw) {
      result += tw.getCpuConsumptionInCurrentPeriod();
    }
    public void visit(Schedulable s) {
      SchedulableObjectParameters p = 
        SchedulableObjectParameters.getParameters(s);
      result += p.currentCostInGroup();
    }
  }


  private void resetCurrentCost () {
    schedulables.accept(resetCurrentCostVisitor);
  }

  private ResetCurrentCostVisitor resetCurrentCostVisitor = 
    new ResetCurrentCostVisitor();

  private class ResetCurrentCostVisitor 
    implements SchedulablesAndThreads.Visitor 
  {
    public void visit(SchedulablesAndThreads.ThreadWrapper tw) {
      tw.resetCurrentCost();
      // Leaving the overrun state at the period reset clears the least-eligible mark that the
      // entry visitor set on each member.
      if (inOverrunState) {
        if (overrunExitVisitor != null) {
          overrunExitVisitor.visit(tw.getThread());
        }
      }
    }
    public void visit(Schedulable s) {
      SchedulableObjectParameters p = 
        SchedulableObjectParameters.getParameters(s);
      p.resetCurrentCostInGroup();
      if (inOverrunState) {
        if (overrunExitVisitor != null) {
          overrunExitVisitor.visit(s);
        }
      }
    }
  }

  private boolean    inOverrunState    = false;

  private synchronized void checkCostBudget() {
    // Cache members in local variables.
    RelativeTime remainingCost       = remainingCost_;
    RelativeTime currentCost         = currentCost_;
    AbsoluteTime nextCostChecking    = nextCostChecking_;
    AbsoluteTime startPeriod         = startPeriod_;
    AbsoluteTime endPeriod           = endPeriod_;

    boolean stillInOverrun = false;
    if (this.newPeriod_) {
      resetCurrentCost();

      // First update timing helpers for period and watchdog bookkeeping.
      startPeriod.add(period_, endPeriod);
      
      currentCost.set(0, 0);
      remainingCost.set(costBudget_);
      inOverrunState = false;
      
      if (!hasStarted_) {
        hasStarted_ = true;
        // An empty group pauses at its first release instead of tracking cost; notifyStateChange
        // restarts it when members arrive.
        if (!schedulables.isEmpty()) {
          // actualStartTime_ refers to the same object as startPeriod_ from here on, so it follows
          // every later change to the period start.
          actualStartTime_ = startPeriod;
        } else {
          pause();
        }
      }
    } else {
      // getCurrentCost yields cycles, and this converts them into currentCost_ in place.
      CpuTime.cycles2RelativeTime(getCurrentCost(), currentCost);
      
      if (costHasBeenReset_ && inOverrunState) {
        // The cost has been changed while in the overrun state.
        endPeriod.set(startPeriod);
        checkCostOnThisRelease_ = false;
        if (costBudget_.compareTo(currentCost) > 0)	{
          // Drop out of the overrun state
          resetCurrentCost();
          currentCost.set(0, 0);
          remainingCost.set(costBudget_);

          // The value is reset before startPeriod is set to endPeriod.
          startPeriod.subtract(period_, startPeriod);
          inOverrunState = false;
        } else {
          // Still over the new budget: stopTimer makes this run wait for the next period boundary
          // without firing the overrun handler again.
          stillInOverrun = true;
        }
      } else {
        // Compute how much of the budget remains for the current period.
        startPeriod.add(period_, endPeriod);
        // remainingCost goes negative on overrun. Example: a budget of 10 ms with 12 ms consumed
        // leaves -2 ms, and the overrun handler fires below.
        costBudget_.subtract(currentCost, remainingCost);
      }
    }
    costHasBeenReset_ = false;
    boolean stopTimer = stillInOverrun;
    if (checkCostOnThisRelease_) {
      if (remainingCost.isNegativeRelativeTime()) {
        if (overrun_ != null) {
          // have gone over the limit, fire the overrun handler for the group.
          overrun_.fire();
          stopTimer = true;
          if (overrunEntryVisitor != null) {
            // Marks every member least eligible for the rest of the overrun. This only happens
            // when enforcement is enabled, because otherwise the visitor is null.
            schedulables.accept(overrunEntryVisitor);
          }
          inOverrunState = true;
        }
      }
      // nextCostChecking still holds the time of this run, so the next check lands where the
      // remaining budget could first be used up. Example: a run at 100 ms with 4 ms left schedules
      // the next check at 104 ms plus the accuracy margin.
      nextCostChecking.add(remainingCost, nextCostChecking);
    } else {
      nextCostChecking.add(costBudget_, nextCostChecking);
    }

    // Watchdogs are always set ahead by a value of their scheduling accuracy.
    nextCostChecking.add(SchedulableObjectParameters.COST_MONITORING_ACCURACY,
			 nextCostChecking);
    // Reschedule the watchdog either within this period or at the start of
    // the next one.
    OneShotTimer overrunTimer = overrunTimer_;
    if (overrunTimer != null)	{
      overrunTimer.stop();
      // The group stays in the current period only if no overrun occurred and the next check falls
      // before the period ends. Otherwise the timer wakes at the period boundary with newPeriod_
      // set, and that run resets the budget.
      if ((!stopTimer) && endPeriod.compareTo(nextCostChecking) > 0)	{
        newPeriod_         = false;
        checkCostOnThisRelease_ = true;
      } else	{
        startPeriod.set(endPeriod);
        nextCostChecking.set(endPeriod);
        newPeriod_ = true;
        // Skip the budget check on the next release while in overrun.
        checkCostOnThisRelease_ = !stopTimer;
      }
      overrunTimer.reschedule(nextCostChecking);
      overrunTimer.start();
    }
  }

  private OneShotTimer overrunTimer_ = null;
  private AsyncEventHandler overrunTimerHandler_ = null;
  boolean checkCostOnThisRelease_ = false;
  boolean newPeriod_ = true;

  private synchronized void startCostChecking() {
    // Start cost checking if there is an overrun handler.
    AsyncEventHandler handler = overrunHandler_;
    // Without an overrun handler no cost timer exists at all, so budget tracking and the overrun
    // entry and exit visitors are all inactive.
    if (handler != null) {
      // Start the cost checker
      AsyncEventHandler costChecker = new AsyncEventHandler(
					  SystemPriority.instance,
					  null, null, null, null, null) {
	  public void handleAsyncEvent()
	  {
            checkCostBudget();
	  }
	};
      OneShotTimer osTimer = new OneShotTimer((AbsoluteTime)null, costChecker);
      overrunTimer_ = osTimer;
      overrunTimerHandler_ = costChecker;
      AsyncEvent overrunEvent = new AsyncEvent();
      overrunEvent.addHandler(handler);
      overrun_ = overrunEvent;
      costBudget_.set(cost_);
      // nextChecking aliases one of the member times, so the writes below update that member
      // directly. Before the first start it is startPeriod_, afterwards nextCostChecking_.
      AbsoluteTime nextChecking =
        hasStarted_ ? nextCostChecking_ : startPeriod_;
      HighResolutionTime realStart = start_;
      if (hasStarted_ || !(realStart instanceof AbsoluteTime)) {
        // After a restart, checking resumes from now. Before the first start, a relative start is
        // counted from now, and an absolute start is used as it is.
        Clock.getRealtimeClock().getTime(nextChecking);

        if (!hasStarted_) {
          nextChecking.add(((RelativeTime)realStart), nextChecking);
        } else 	{
          if (paused_) {
            // wake up is same as normal wake up with difference that overruns
            // are reset and actual period start time gets updated
            actualStartTime_ = startPeriod_;
          }
        }
      } else {
        nextChecking.set(realStart);
      }
      if (!hasStarted_) {
	nextCostChecking_.set(nextChecking);
      }
      osTimer.reschedule(nextChecking);
      // The first release and a restart after a pause both begin a fresh period. A timer restarted
      // by set() while running continues the current period and checks the budget immediately.
      newPeriod_ = !hasStarted_ || paused_;
      checkCostOnThisRelease_ = hasStarted_ && !paused_;
      osTimer.start();
    }
  }

  private void getNextPeriod(AbsoluteTime time) {
    RelativeTime period = period_;
    // We adjust the startTime by relative times, so we use a local copy rather
    // than a member of ProcessingGroupParameters.
    AbsoluteTime nextTime = new AbsoluteTime(actualStartTime_);
    RelativeTime diff = time.subtract(nextTime);
    long quotient =
      diff.getMilliseconds() / (1 + period.getMilliseconds());
    // Rebuild the quotient in terms of a relative time.
    diff.set(new RelativeTime(quotient * period.getMilliseconds(), 0));
    nextTime.add(diff); 
    // Add one period at a time until the period containing "time" is found.
    while (nextTime.compareTo(time) < 0) {
      nextTime.add(period, nextTime);
    }
    time.set(nextTime);
  }

  private synchronized void stopCostChecking() {
    // Stop cost checking if it is running.
    OneShotTimer overrunTimer = overrunTimer_;
    if (overrunTimer != null) {
      // Stop the cost checker

      overrunTimer.stop();
      overrunTimer.destroy();
      // Timer and handler are always set together by startCostChecking, so a live timer implies a
      // handler to remove.
      assert overrunTimerHandler_ != null;
      SystemPriority.instance.schedulables.remove(overrunTimerHandler_);
      overrunTimer_ = null;
      overrunTimerHandler_ = null;
    }
  }

  private boolean inExecutionSlot_ = false;
  
  private synchronized void startDeadlineChecking() {
    AsyncEventHandler missHandler = missHandler_;
    // Deadline checking needs a miss handler and a deadline strictly shorter than the period;
    // otherwise no miss timer is created.
    if (missHandler != null && deadline_.compareTo(period_) < 0) {
      // Start the miss detector
      AsyncEventHandler missDetector = new AsyncEventHandler(
					   SystemPriority.instance,
					   null, null, null, null, null) {
            public void handleAsyncEvent() {
              OneShotTimer osTimer = missTimer_;
              if (osTimer != null) {
                AbsoluteTime timerRescheduleTime = nextDeadlineChecking_;
                osTimer.stop();
              
                // Each firing toggles the slot state, so the timer alternates between period start
                // and deadline. Example: with period 10 ms, deadline 4 ms and start at 0, it fires
                // at 0 (enter), 4 (leave), 10, 14, 20 and so on.
                boolean newState = !inExecutionSlot_;
                inExecutionSlot_ = newState;
                synchronized (Schedulables.schedulables_lock) {
                  for (int i = 0; i < schedulables.v.size(); i++) {     
                    SchedulableObjectParameters p = 
                      SchedulableObjectParameters.getParameters
                      (schedulables.v.get(i));
                    synchronized (p) {
                      p.inExecutionSlot = newState;
                      RealtimeThread releaser = p.releaseThread_;
                      // At the deadline, every member that still has a release thread recorded
                      // fires the miss event once. Several such members mean several fires for one
                      // deadline.
                      if (!newState && releaser != null) {
                        miss_.fire();
                      }
                    }
                  }
                }
                // Alternate between the deadline and the start of the next
                // period.
                if (newState) {
                  timerRescheduleTime.add(deadline_, timerRescheduleTime);
                } else {
                  timerRescheduleTime.subtract(deadline_,
                                               timerRescheduleTime);
                  // Undoing the deadline before adding the period keeps the timer aligned to
                  // period starts rather than drifting by the deadline.
                  timerRescheduleTime.add(period_, timerRescheduleTime);
                }
                osTimer.reschedule(timerRescheduleTime);
                osTimer.start();
              }
            }
          };
      OneShotTimer missTimer = new OneShotTimer((AbsoluteTime)null, missDetector);
      AsyncEvent miss = new AsyncEvent();
      miss.addHandler(missHandler);
      missTimer_ = missTimer;
      missTimerHandler_ = missDetector;
      miss_ = miss;
      
      // Timing period
      AbsoluteTime nextChecking = nextDeadlineChecking_;
      HighResolutionTime realStart = start_;
      if (realStart instanceof AbsoluteTime) {
        nextChecking.set(realStart);
      }
      else {
        Clock.getRealtimeClock().getTime(nextChecking);
        nextChecking.add((RelativeTime)realStart, nextChecking);
      }

      // The first firing at the start time flips this to true, so it marks the beginning of the
      // first execution slot.
      inExecutionSlot_ = false;
      missTimer.reschedule(nextChecking);        

      missTimer.start();
    }
  }
  
  private OneShotTimer missTimer_ = null;
  private AsyncEventHandler missTimerHandler_ = null;
  private AbsoluteTime nextDeadlineChecking_ = new AbsoluteTime();
  
  private synchronized void stopDeadlineChecking() {
    OneShotTimer missTimer = missTimer_;
    if (missTimer != null) {
      missTimer.stop();
      missTimer.destroy();
      SystemPriority.instance.schedulables.remove(missTimerHandler_);
      missTimer_ = null;
      missTimerHandler_ = null;
      miss_ = null;
    }
  }

  void fireMiss() {
    if (miss_ != null) {
      miss_.fire();
    }
  }

  /** Returns the cost portion of the processing group.
   * @return The maximum execution budget the processing group contains. */
  public RelativeTime getCost() {
    return cost_;
  }

  /** Returns the handler that is fired on cost overruns.
   * @return The AsyncEventHandler that would be fired on cost overruns. */
  public AsyncEventHandler getCostOverrunHandler() {
    return overrunHandler_;
  }

  /** Returns the deadline portion of the processing group.
   * @return The deadline specified for this processing group. */
  public RelativeTime getDeadline() {
    return deadline_;
  }

  /** Returns the handler that is fired on deadline misses.
   * @return The handler specified for firing when deadlines are missed. */
  public AsyncEventHandler getDeadlineMissHandler() {
    return missHandler_;
  }

  /** Returns the period portion of the processing group.
   * @return The period of the processing group. */
  public RelativeTime getPeriod() {
    return period_;
  }

  /** Returns the time after which the processing group is released.
   * @return The time the processing group is schedulable. */
  public HighResolutionTime getStart() {
    return start_;
  }

  /** Sets the cost portion of the processing group.
   * @param cost The cost of the processing group. */
  public void setCost(RelativeTime cost) {
    set(start_, period_, cost, deadline_, overrunHandler_,
	missHandler_, false);
  }

  /** Sets the cost overrun handler of the processing group.
   * @param handler The handler to fire if the cost parameter is
   * exceeded in any one period. */
  public void setCostOverrunHandler(AsyncEventHandler handler) {
    set(start_, period_, cost_, deadline_, handler,
	missHandler_, false);
  }

  /** Sets the deadline portion of the processing group.
   * @param deadline The relative deadline of the processing group. */
  public void setDeadline(RelativeTime deadline) {
    set(start_, period_, cost_, deadline, overrunHandler_,
	missHandler_, false);
  }

  /** Sets the handler to be fired on deadline misses.
   * @param handler The handler to fire if the deadline parameter is
   * exceeded in any one period. */
  public void setDeadlineMissHandler(AsyncEventHandler handler) {
    set(start_, period_, cost_, deadline_, overrunHandler_,
        handler, false);
  }

  /** Sets the period of the processing group.
   * @param period The period of the processing group. */
  public void setPeriod(RelativeTime period) {
    set(start_, period, cost_, deadline_, overrunHandler_,
	missHandler_, false);
  }

  /** Sets the start time of the processing group. Has no effect once the
   * processing group has started.
   * @param start The time the processing group is available to be
   * scheduled. */
  public void setStart(HighResolutionTime start) {
    if (!hasStarted_) {
      set(start, period_, cost_, deadline_, overrunHandler_,
          missHandler_, false);
    }
  }

  /** Returns a deep copy of this.
   * @return the new ProcessingGroupParameters object. */
  public Object clone() {
    try {
      ProcessingGroupParameters clone =
        (ProcessingGroupParameters) super.clone();
      // Now correct references to cloned versions, except for the allowed
      // references to AsynchEvents.
      clone.schedulables = new SchedulablesAndThreads(clone);
      clone.cost_   = (RelativeTime)cost_.clone();
      clone.costBudget_ = (RelativeTime) costBudget_.clone();
      clone.currentCost_ = (RelativeTime) currentCost_.clone();
      clone.deadline_            = (RelativeTime) deadline_.clone();
      clone.endPeriod_           = (AbsoluteTime) endPeriod_.clone();
      clone.nextCostChecking_    = (AbsoluteTime) nextCostChecking_.clone();
      clone.nextDeadlineChecking_ =
        (AbsoluteTime) nextDeadlineChecking_.clone();
      clone.period_              = (RelativeTime) period_.clone();
      clone.remainingCost_       = (RelativeTime) remainingCost_.clone();
      clone.start_               = (HighResolutionTime) start_.clone();
      clone.startPeriod_         = (AbsoluteTime) startPeriod_.clone();
      // Inner-class helpers are rebuilt on the clone so they act on the clone's member set, not
      // the original's.
      clone.pgpe = clone.new PGPEImplementation();
      clone.getCurrentCostVisitor = new GetCurrentCostVisitor();
      clone.resetCurrentCostVisitor = clone.new ResetCurrentCostVisitor();
      // The clone is a new group that has not started yet; it checks cost
      // and deadline with timers of its own.
      clone.hasStarted_ = false;
      clone.paused_ = false;
      // Without clearing these, a clone without handlers would keep the original's timers, and its
      // later stopCostChecking would destroy them.
      clone.overrunTimer_ = null;
      clone.missTimer_ = null;
      clone.startCostChecking();
      clone.startDeadlineChecking();
      return clone;
    }
    catch (CloneNotSupportedException e) {
      InternalError error =
        new InternalError(
                        "CloneNotSupportedException cannot be thrown "+
                        "since this implements Cloneable");
      error.initCause(e);
      throw error;
    }
  }

  SchedulablesAndThreads schedulables
    = new SchedulablesAndThreads(this);

 
  /*@ spec_public @*/private RelativeTime    period_;
  /** The start time of the processing group. */
  private HighResolutionTime start_;
  /** The execution budget allowed in each period. */
  /*@ spec_public @*/private RelativeTime    cost_;
  
  /** The actual start time of the current run of the group. */
  private AbsoluteTime actualStartTime_ = new AbsoluteTime();
  /** The relative deadline within each period. */
  /*@ spec_public @*/private RelativeTime    deadline_;
  /** The handler to fire when cost_ is over-run. */
  private AsyncEventHandler overrunHandler_;
  /** The handler to fire when the deadline is missed. */
  private AsyncEventHandler missHandler_;
  private boolean costHasBeenReset_ = false;
  private boolean paused_ = false;
  private ProcessingGroupParametersExtension pgpe = new PGPEImplementation();

  private class PGPEImplementation 
    extends ProcessingGroupParametersExtension 
  {
    public ProcessingGroupParameters getProcessingGroupParameters() {
      return ProcessingGroupParameters.this;
    }
    public void addThread(Thread t) {
      schedulables.addThread(t);
    }
    public boolean removeThread(Thread t) {
      return schedulables.removeThread(t);
    }
  } // class PGPEImplementation

  private void restart() {
    assert paused_;
    startCostChecking();
    paused_ = false;
  }


  /*
   * Pauses cost checking when the group becomes empty and restarts it
   * when members are present again.
   */
  synchronized void notifyStateChange() {
    // Before the first release, checkCostBudget handles an empty group itself, so pausing and
    // restarting apply only once the group has started.
    if (hasStarted_) {
      if (!paused_ && schedulables.isEmpty()) {
        pause();
      } else if (paused_ && !schedulables.isEmpty()) {
        restart();
      }
    }
  }


  private void pause() {
    assert hasStarted_;
    assert !paused_;
    stopCostChecking();
    // The overrun event is dropped with the timer; startCostChecking creates a new one on restart.
    overrun_ = null;
    paused_ = true;
  }

  private boolean hasStarted_ = false;


   /** The start of the current period. */
  AbsoluteTime   startPeriod_ = new AbsoluteTime();

   /** The end of the current period. */
  AbsoluteTime   endPeriod_ = new AbsoluteTime();

   /** The next time checkCostBudget is run. */
  AbsoluteTime nextCostChecking_ = new AbsoluteTime();

  /** The cost consumed by the group in the current period. */
  /*@ spec_public @*/private RelativeTime    currentCost_= new RelativeTime();

  /** The budget that remains in the current period. */
  /*@ spec_public @*/private RelativeTime    remainingCost_ = new RelativeTime();

  /** The budget available in each period. */
  /*@ spec_public @*/private RelativeTime    costBudget_ = new RelativeTime();

  /** when the cost of a processing group is exceeded, this event fires.  The
      event is not created until needed. */
  private AsyncEvent overrun_ = null;

  /** when this processing group misses its deadline, this event fires.
      The event is not created until needed. */
  private AsyncEvent miss_ = null;

  private final SchedulablesAndThreads.Visitor overrunEntryVisitor;
  private final Visitor overrunExitVisitor;

  private static class UpdateLeastEligibleStatus implements Visitor {

    private final boolean newValue;

    UpdateLeastEligibleStatus(boolean newValue) {
      this.newValue = newValue;
    }
      
    public void visit(Thread rt) {
      com.norrerel.jamaica.lang.Scheduler.setLeastEligible(rt, newValue);
    }
  
    public void visit(Schedulable pp) {
      // Only realtime threads are marked; other schedulables are left unchanged by enforcement.
      if (pp instanceof RealtimeThread) {
        com.norrerel.jamaica.lang.Scheduler.setLeastEligible((RealtimeThread) pp, newValue);
      }
    }
  }


  /**
   * Read once at class initialization; the property must be set to "true" before this class loads,
   * and it defaults to false.
   */
  private static final boolean ENFORCEMENT_ENABLED = 
    Boolean.getBoolean("jamaica.cost_enforcement");

  static {
    long cpuRate = CpuTime.CPU_RATE;
  }
}
