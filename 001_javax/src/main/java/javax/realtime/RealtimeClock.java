package javax.realtime;

/**
 * The realtime clock: milliseconds and nanoseconds since the Epoch. It is
 * read from the host's monotonic nanosecond timer, anchored once to the
 * host's wall clock, so it never goes backwards.
 */
class RealtimeClock extends Clock
{
  /** Host wall-clock milliseconds at the anchor. */
  private final long baseMillis;

  /** Host System.nanoTime() at the anchor. */
  private final long baseNanoTime;

  RealtimeClock()
  {
    baseMillis = System.currentTimeMillis();
    baseNanoTime = System.nanoTime();
  }

  public AbsoluteTime getTime(AbsoluteTime dest)
  {
    if (dest == null) {
      dest = new AbsoluteTime(this);
    }
    long elapsed = System.nanoTime() - baseNanoTime;
    dest.set(baseMillis + elapsed / HighResolutionTime.NANOS_PER_MILLI,
             (int) (elapsed % HighResolutionTime.NANOS_PER_MILLI));
    return dest;
  }

  /** The realtime clock counts from the Epoch: zero. */
  public RelativeTime getEpochOffset()
  {
    return new RelativeTime(0, 0, this);
  }

  public String toString()
  {
    return "RealtimeClock";
  }
}
