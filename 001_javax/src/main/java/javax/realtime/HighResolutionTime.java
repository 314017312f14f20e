package javax.realtime;

/**
 * Base class of the RTSJ time values: a time is a number of milliseconds and
 * nanoseconds, measured by a clock. Values are kept normalised: the nanoseconds
 * lie within -999999..999999 and have the same sign as the milliseconds (a
 * negative time has no positive component).
 */
public abstract class HighResolutionTime
  implements Comparable<HighResolutionTime>, Cloneable
{
  static final int NANOS_PER_MILLI = 1000000;

  long milli;
  int nano;
  Clock clock;

  HighResolutionTime(long millis, int nanos, Clock clock)
  {
    this.clock = (clock == null) ? Clock.getRealtimeClock() : clock;
    set(millis, nanos);
  }

  /** Converts this time to an absolute time measured by the given clock. */
  public abstract AbsoluteTime absolute(Clock clock);

  /** Like absolute(Clock), storing the result into dest if not null. */
  public abstract AbsoluteTime absolute(Clock clock, AbsoluteTime dest);

  /** Converts this time to a time relative to the given clock's now. */
  public abstract RelativeTime relative(Clock clock);

  /** Like relative(Clock), storing the result into dest if not null. */
  public abstract RelativeTime relative(Clock clock, RelativeTime dest);

  public Clock getClock()
  {
    return clock;
  }

  public void setClock(Clock clock)
  {
    this.clock = (clock == null) ? Clock.getRealtimeClock() : clock;
  }

  public long getMilliseconds()
  {
    return milli;
  }

  public int getNanoseconds()
  {
    return nano;
  }

  /**
   * Sets the value of this time to millis + nanos, normalised (nanos may be
   * of any size and sign).
   */
  public void set(long millis, int nanos)
  {
    millis += nanos / NANOS_PER_MILLI;
    nanos = nanos % NANOS_PER_MILLI;
    if (millis > 0 && nanos < 0) {
      millis--;
      nanos += NANOS_PER_MILLI;
    } else if (millis < 0 && nanos > 0) {
      millis++;
      nanos -= NANOS_PER_MILLI;
    }
    this.milli = millis;
    this.nano = nanos;
  }

  /**
   * Sets the value and clock of this time to those of the given time, which
   * must be absolute if this is absolute, relative if this is relative.
   */
  public void set(HighResolutionTime time)
  {
    if (time == null) {
      throw new IllegalArgumentException("time argument is null");
    }
    if ((time instanceof AbsoluteTime) != (this instanceof AbsoluteTime)) {
      throw new ClassCastException(time.getClass().getName()
                                   + " cannot be set into "
                                   + getClass().getName());
    }
    this.milli = time.milli;
    this.nano = time.nano;
    this.clock = time.clock;
  }

  /** true if this is a RelativeTime whose value is below zero. */
  boolean isNegativeRelativeTime()
  {
    return (this instanceof RelativeTime) && (milli < 0 || nano < 0);
  }

  /** Compares the values (milliseconds, then nanoseconds) of both times. */
  public int compareTo(HighResolutionTime time)
  {
    if (milli != time.milli) {
      return milli < time.milli ? -1 : 1;
    }
    if (nano != time.nano) {
      return nano < time.nano ? -1 : 1;
    }
    return 0;
  }

  /** Equal if of the same class, with the same value and clock. */
  public boolean equals(Object o)
  {
    if (!(o instanceof HighResolutionTime) || o.getClass() != getClass()) {
      return false;
    }
    HighResolutionTime t = (HighResolutionTime) o;
    return milli == t.milli && nano == t.nano && clock == t.clock;
  }

  public int hashCode()
  {
    return (int) (milli ^ (milli >>> 32)) * 31 + nano;
  }

  public Object clone()
  {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      InternalError error = new InternalError(
        "CloneNotSupportedException cannot be thrown since this implements Cloneable");
      error.initCause(e);
      throw error;
    }
  }

  public String toString()
  {
    return milli + "ms " + nano + "ns";
  }
}
