package javax.realtime;

/**
 * A clock measures time. The realtime clock (getRealtimeClock()) is the
 * clock of all time values that name no other clock.
 */
public abstract class Clock
{
  private static final Clock realtimeClock = new RealtimeClock();

  protected Clock()
  {
  }

  /** The singleton realtime clock. */
  public static Clock getRealtimeClock()
  {
    return realtimeClock;
  }

  /** The current time of this clock. */
  public AbsoluteTime getTime()
  {
    return getTime(new AbsoluteTime(this));
  }

  /**
   * Stores the current time of this clock into dest and returns dest (a new
   * AbsoluteTime if dest is null).
   */
  public abstract AbsoluteTime getTime(AbsoluteTime dest);

  /**
   * The offset of this clock's epoch from the Epoch (1970-01-01 UTC).
   *
   * @throws UnsupportedOperationException if this clock has no such notion.
   */
  public abstract RelativeTime getEpochOffset();

  /**
   * The current time of this clock at millisecond resolution, the
   * counterpart of System.currentTimeMillis() (used to convert Dates).
   */
  AbsoluteTime getTimeMsResolution()
  {
    AbsoluteTime now = getTime();
    now.set(now.milli, 0);
    return now;
  }
}
