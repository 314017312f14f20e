package javax.realtime;

/**
 * A duration: an amount of time measured by a clock, relative to some
 * instant. Arithmetic keeps the value normalised (see HighResolutionTime).
 */
public class RelativeTime extends HighResolutionTime
{
  public RelativeTime()
  {
    this(0, 0, null);
  }

  public RelativeTime(long millis, int nanos)
  {
    this(millis, nanos, null);
  }

  public RelativeTime(Clock clock)
  {
    this(0, 0, clock);
  }

  public RelativeTime(long millis, int nanos, Clock clock)
  {
    super(millis, nanos, clock);
  }

  public RelativeTime(RelativeTime time)
  {
    this(time != null ? time.milli : 0, time != null ? time.nano : 0,
         time != null ? time.clock : null);
    if (time == null) {
      throw new IllegalArgumentException("time argument is null");
    }
  }

  /** now of clock (the realtime clock if null) plus this duration. */
  public AbsoluteTime absolute(Clock clock)
  {
    return absolute(clock, null);
  }

  public AbsoluteTime absolute(Clock clock, AbsoluteTime dest)
  {
    if (clock == null) {
      clock = Clock.getRealtimeClock();
    }
    if (dest == null) {
      dest = clock.getTime();
    } else {
      clock.getTime(dest);
    }
    dest.add(this, dest);
    return dest;
  }

  /** A duration is already relative: a copy of this, measured by clock. */
  public RelativeTime relative(Clock clock)
  {
    return relative(clock, null);
  }

  public RelativeTime relative(Clock clock, RelativeTime dest)
  {
    if (dest == null) {
      dest = new RelativeTime();
    }
    dest.setClock(clock);
    dest.set(milli, nano);
    return dest;
  }

  public RelativeTime add(long millis, int nanos)
  {
    return add(millis, nanos, null);
  }

  public RelativeTime add(long millis, int nanos, RelativeTime dest)
  {
    millis = addExact(this.milli, millis);
    long n = (long) this.nano + nanos;
    millis = addExact(millis, n / NANOS_PER_MILLI);
    if (dest == null) {
      return new RelativeTime(millis, (int) (n % NANOS_PER_MILLI), clock);
    }
    dest.set(millis, (int) (n % NANOS_PER_MILLI));
    return dest;
  }

  public RelativeTime add(RelativeTime time)
  {
    return add(time, null);
  }

  public RelativeTime add(RelativeTime time, RelativeTime dest)
  {
    if (time == null) {
      throw new IllegalArgumentException("time argument is null");
    }
    return add(time.milli, time.nano, dest);
  }

  public RelativeTime subtract(RelativeTime time)
  {
    return subtract(time, null);
  }

  /** this - time, stored into dest if not null. */
  public RelativeTime subtract(RelativeTime time, RelativeTime dest)
  {
    if (time == null) {
      throw new IllegalArgumentException("time argument is null");
    }
    if (time.milli == Long.MIN_VALUE) {
      throw new ArithmeticException("overflow");
    }
    return add(-time.milli, -time.nano, dest);
  }

  /**
   * The time between two releases when this time is the interval of a
   * release pattern: this duration divided by its frequency (1 for a plain
   * RelativeTime, getFrequency() for a RationalTime).
   */
  public RelativeTime getInterarrivalTime(RelativeTime dest)
  {
    if (dest == null) {
      dest = new RelativeTime(0, 0, clock);
    }
    dest.set(milliDivF(), nanoDivF());
    return dest;
  }

  /** Occurrences per interval: 1 unless this is a RationalTime. */
  private int frequency()
  {
    return (this instanceof RationalTime)
      ? ((RationalTime) this).getFrequency() : 1;
  }

  /** Milliseconds of this interval divided by the frequency. */
  long milliDivF()
  {
    return milli / frequency();
  }

  /** Nanoseconds of this interval divided by the frequency. */
  int nanoDivF()
  {
    int f = frequency();
    return (int) (((milli % f) * NANOS_PER_MILLI + nano) / f);
  }

  /** true if this duration is longer than zero. */
  boolean isGreaterZero()
  {
    return milli > 0 || (milli == 0 && nano > 0);
  }

  private static long addExact(long a, long b)
  {
    try {
      return Math.addExact(a, b);
    } catch (ArithmeticException e) {
      throw new ArithmeticException("overflow in time arithmetic");
    }
  }

  public String toString()
  {
    return "(" + milli + " ms, " + nano + " ns)";
  }
}
