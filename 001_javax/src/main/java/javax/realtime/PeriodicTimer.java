package javax.realtime;

/**
 * A timer that fires first at its start time (absolute, or relative to its
 * start), then once every interval. A zero interval makes it fire once.
 */
public class PeriodicTimer extends Timer
{
  private RelativeTime interval;

  public PeriodicTimer(HighResolutionTime start, RelativeTime interval,
                       AsyncEventHandler handler)
  {
    this(start, interval, null, handler);
  }

  /**
   * @throws IllegalArgumentException if interval is negative.
   */
  public PeriodicTimer(HighResolutionTime start, RelativeTime interval,
                       Clock clock, AsyncEventHandler handler)
  {
    super(start, clock, handler);
    setInterval(interval);
  }

  public RelativeTime getInterval()
  {
    synchronized (lock) {
      return interval;
    }
  }

  /**
   * @param interval time between firings; null means zero (fire once).
   * @throws IllegalArgumentException if interval is negative.
   */
  public void setInterval(RelativeTime interval)
  {
    if (interval == null) {
      interval = new RelativeTime();
    } else if (interval.isNegativeRelativeTime()) {
      throw new IllegalArgumentException("interval is negative " + interval);
    }
    synchronized (lock) {
      this.interval = interval;
    }
  }

  /**
   * Called by the wait thread after this timer fired: the next firing is
   * one interval after the last one.
   */
  void checkPeriodic()
  {
    synchronized (lock) {
      fireAt.add(interval, fireAt);
      waitThread().add(this);
    }
  }
}
