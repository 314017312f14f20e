package javax.realtime;

/**
 * A timer that fires once: at an absolute time, or after a relative time
 * from its start.
 */
public class OneShotTimer extends Timer
{
  public OneShotTimer(HighResolutionTime time, AsyncEventHandler handler)
  {
    this(time, null, handler);
  }

  /**
   * @param time when to fire; null means RelativeTime(0, 0) (at start).
   * @param clock the clock of time, null for the realtime clock.
   * @param handler released when the timer fires, or null.
   */
  public OneShotTimer(HighResolutionTime time, Clock clock,
                      AsyncEventHandler handler)
  {
    super(time, clock, handler);
  }
}
