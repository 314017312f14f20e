package javax.realtime;

/**
 * The release characteristics of schedulable objects: the cost (processing
 * time per release), the deadline (relative to each release) and the handlers
 * released on a cost overrun or a deadline miss. Release parameters may be
 * shared by several schedulable objects; changing them re-checks the
 * feasibility of all of them.
 */
public class ReleaseParameters implements Cloneable
{
  /** Cost or deadline that never expires. */
  static final long INFINITE_MILLIS = Long.MAX_VALUE;
  static final int INFINITE_NANOS = 999999;

  RelativeTime cost;
  RelativeTime deadline;
  AsyncEventHandler overrunHandler;
  AsyncEventHandler missHandler;

  /** The schedulable objects that use these parameters. */
  private Schedulables schedulables = new Schedulables();

  /** For subclasses that set the fields themselves (SporadicParameters). */
  ReleaseParameters(boolean dummy)
  {
  }

  /**
   * @param cost processing time per release; null means zero.
   * @param deadline latest finish after each release; null means never.
   * @param overrunHandler released when the cost is exceeded, or null.
   * @param missHandler released when the deadline is missed, or null.
   * @throws IllegalArgumentException if cost or deadline is negative.
   */
  protected ReleaseParameters(RelativeTime cost, RelativeTime deadline,
                              AsyncEventHandler overrunHandler,
                              AsyncEventHandler missHandler)
  {
    set(cost, deadline, overrunHandler, missHandler, false);
  }

  /** The given cost, or the default cost zero if it is null. */
  RelativeTime costDefault(RelativeTime cost)
  {
    if (cost == null) {
      return new RelativeTime(0, 0);
    }
    if (cost.isNegativeRelativeTime()) {
      throw new IllegalArgumentException("cost is negative " + cost);
    }
    return cost;
  }

  /** The given deadline, or the default (infinite) deadline if it is null. */
  RelativeTime deadlineDefault(RelativeTime deadline)
  {
    if (deadline == null) {
      return new RelativeTime(INFINITE_MILLIS, INFINITE_NANOS);
    }
    if (deadline.isNegativeRelativeTime()) {
      throw new IllegalArgumentException("deadline is negative " + deadline);
    }
    return deadline;
  }

  Schedulables schedulables()
  {
    return schedulables;
  }

  /**
   * Sets all parameters and re-checks the feasibility of the schedulable
   * objects that use them.
   *
   * @param ifFeasible if true, the old values are restored when the result
   *        is not feasible.
   * @return whether the schedulable objects are feasible with the new values.
   */
  boolean set(RelativeTime cost, RelativeTime deadline,
              AsyncEventHandler overrunHandler,
              AsyncEventHandler missHandler, boolean ifFeasible)
  {
    RelativeTime newCost = costDefault(cost);
    RelativeTime newDeadline = deadlineDefault(deadline);
    boolean feasible = true;
    synchronized (Schedulables.schedulables_lock) {
      RelativeTime oldCost = this.cost;
      RelativeTime oldDeadline = this.deadline;
      AsyncEventHandler oldOverrunHandler = this.overrunHandler;
      AsyncEventHandler oldMissHandler = this.missHandler;

      for (int i = 0; i < schedulables.v.size(); i++) {
        schedulables.v.elementAt(i).removeFromFeasibility();
      }
      this.cost = newCost;
      this.deadline = newDeadline;
      this.overrunHandler = overrunHandler;
      this.missHandler = missHandler;
      for (int i = 0; i < schedulables.v.size(); i++) {
        Schedulable schedulable = schedulables.v.elementAt(i);
        if (!schedulable.addToFeasibility()) {
          feasible = false;
        }
        createTimers(schedulable);
      }
      if (!feasible && ifFeasible) {
        set(oldCost, oldDeadline, oldOverrunHandler, oldMissHandler, false);
      }
    }
    return feasible;
  }

  /** Creates the miss and overrun timers of s that these parameters need. */
  void createTimers(Schedulable s)
  {
    SchedulableObjectParameters.getParameters(s).createTimers(this);
  }

  public RelativeTime getCost()
  {
    return cost;
  }

  public RelativeTime getDeadline()
  {
    return deadline;
  }

  public AsyncEventHandler getCostOverrunHandler()
  {
    return overrunHandler;
  }

  public AsyncEventHandler getDeadlineMissHandler()
  {
    return missHandler;
  }

  public void setCost(RelativeTime cost)
  {
    set(cost, deadline, overrunHandler, missHandler, false);
  }

  public void setDeadline(RelativeTime deadline)
  {
    set(cost, deadline, overrunHandler, missHandler, false);
  }

  public void setCostOverrunHandler(AsyncEventHandler handler)
  {
    set(cost, deadline, handler, missHandler, false);
  }

  public void setDeadlineMissHandler(AsyncEventHandler handler)
  {
    set(cost, deadline, overrunHandler, handler, false);
  }

  /**
   * Sets cost and deadline only if the schedulable objects that use these
   * parameters stay feasible.
   *
   * @return true if the new values were set.
   */
  public boolean setIfFeasible(RelativeTime cost, RelativeTime deadline)
  {
    return set(cost, deadline, overrunHandler, missHandler, true);
  }

  /** A copy that is used by no schedulable object. */
  public Object clone()
  {
    try {
      ReleaseParameters copy = (ReleaseParameters) super.clone();
      copy.schedulables = new Schedulables();
      copy.cost = (RelativeTime) cost.clone();
      copy.deadline = (RelativeTime) deadline.clone();
      return copy;
    } catch (CloneNotSupportedException e) {
      InternalError error = new InternalError(
        "CloneNotSupportedException cannot be thrown since this implements Cloneable");
      error.initCause(e);
      throw error;
    }
  }
}
