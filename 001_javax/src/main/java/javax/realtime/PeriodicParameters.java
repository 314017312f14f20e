package javax.realtime;

/**
 * Release parameters of schedulable objects that are released periodically:
 * first at the start time, then once every period. The deadline defaults to
 * the period.
 */
public class PeriodicParameters extends ReleaseParameters
{
  private HighResolutionTime start;
  private RelativeTime period;

  public PeriodicParameters(RelativeTime period)
  {
    this(null, period, null, null, null, null);
  }

  public PeriodicParameters(HighResolutionTime start, RelativeTime period)
  {
    this(start, period, null, null, null, null);
  }

  /**
   * @param start first release, absolute or relative to the start of the
   *        schedulable object; null means RelativeTime(0, 0).
   * @param period time between releases, must be greater than zero.
   * @param cost processing time per release; null means zero.
   * @param deadline deadline relative to each release; null means period.
   * @param overrunHandler released on a cost overrun, or null.
   * @param missHandler released on a deadline miss, or null.
   * @throws IllegalArgumentException if period is null or not greater than
   *         zero, or start, cost or deadline is negative.
   */
  public PeriodicParameters(HighResolutionTime start, RelativeTime period,
                            RelativeTime cost, RelativeTime deadline,
                            AsyncEventHandler overrunHandler,
                            AsyncEventHandler missHandler)
  {
    super(true);
    set(start, period, cost, deadline, overrunHandler, missHandler, false);
  }

  boolean set(RelativeTime cost, RelativeTime deadline,
              AsyncEventHandler overrunHandler,
              AsyncEventHandler missHandler, boolean ifFeasible)
  {
    return set(start, period, cost, deadline, overrunHandler, missHandler,
               ifFeasible);
  }

  /**
   * Sets all parameters and re-checks the feasibility of the schedulable
   * objects that use them (restoring the old values if ifFeasible and the
   * result is not feasible).
   */
  boolean set(HighResolutionTime start, RelativeTime period,
              RelativeTime cost, RelativeTime deadline,
              AsyncEventHandler overrunHandler,
              AsyncEventHandler missHandler, boolean ifFeasible)
  {
    if (start == null) {
      start = new RelativeTime(0, 0);
    } else if (start.isNegativeRelativeTime()) {
      throw new IllegalArgumentException("start is negative " + start);
    }
    if (period == null || !period.isGreaterZero()) {
      throw new IllegalArgumentException("period must be > zero: " + period);
    }
    synchronized (Schedulables.schedulables_lock) {
      HighResolutionTime oldStart = this.start;
      RelativeTime oldPeriod = this.period;
      RelativeTime oldCost = this.cost;
      RelativeTime oldDeadline = this.deadline;
      AsyncEventHandler oldOverrunHandler = this.overrunHandler;
      AsyncEventHandler oldMissHandler = this.missHandler;
      this.start = start;
      this.period = period;
      boolean feasible;
      try {
        feasible = super.set(cost, deadline != null ? deadline : period,
                             overrunHandler, missHandler, false);
      } catch (IllegalArgumentException e) {
        this.start = oldStart;
        this.period = oldPeriod;
        throw e;
      }
      if (!feasible && ifFeasible) {
        this.start = oldStart;
        this.period = oldPeriod;
        super.set(oldCost, oldDeadline, oldOverrunHandler, oldMissHandler,
                  false);
      }
      return feasible;
    }
  }

  public HighResolutionTime getStart()
  {
    return start;
  }

  public RelativeTime getPeriod()
  {
    return period;
  }

  public void setStart(HighResolutionTime start)
  {
    set(start, period, cost, deadline, overrunHandler, missHandler, false);
  }

  public void setPeriod(RelativeTime period)
  {
    set(start, period, cost, deadline, overrunHandler, missHandler, false);
  }

  /**
   * Sets period, cost and deadline only if the schedulable objects that use
   * these parameters stay feasible.
   */
  public boolean setIfFeasible(RelativeTime period, RelativeTime cost,
                               RelativeTime deadline)
  {
    return set(start, period, cost, deadline, overrunHandler, missHandler,
               true);
  }

  public Object clone()
  {
    PeriodicParameters copy = (PeriodicParameters) super.clone();
    copy.start = (HighResolutionTime) start.clone();
    copy.period = (RelativeTime) period.clone();
    return copy;
  }
}
