package javax.realtime;

/**
 * Rational time values.
 * This class should be used to express times relative to a specific
 * frequency. The frequency as well as a value must be specified.
 */
public class RationalTime extends RelativeTime {

  /** Create a RationalTime with the given frequency and an interval of
   * 1000 milliseconds and zero nanoseconds.
   * @param frequency The frequency in Hertz with which the RationalTime
   * represents a single cycle.
   * @exception IllegalArgumentException if <code>frequency</code> is negative
   * or 0.
   */
  public RationalTime(int frequency) {
    this(frequency, 1000L, 0);
  } 
  
  /** Create a RationalTime.
   * @param frequency The frequency in Hertz.
   * @param millis The milliseconds portion of the interval.
   * @param nanos The nanoseconds portion of the interval.
   * @exception IllegalArgumentException if <code>frequency</code> is 0 or
   * negative, or <code>millis</code> or <code>nanos</code> is negative.
   */
  public RationalTime(int frequency, long millis, int nanos)
    throws IllegalArgumentException {
    super(millis, nanos);
    if (frequency <= 0 || millis < 0 || nanos < 0) {
      throw new IllegalArgumentException("negative or zero argument: "
					 + "frequency: " + frequency
					 + " millis: " + millis
					 + " nanos: " + nanos);
    }
    
    this.frequency = frequency;
  }

  /** Create a rational time from a relative time and a frequency.
   * @param frequency the frequency in Hertz of this RationalTime.
   * @param time the interval of this rational time.
   * @exception IllegalArgumentException if <code>frequency</code> is negative
   *            or the milliseconds or nanoseconds of <code>time</code> are
   *            negative.
   * @see RelativeTime#RelativeTime(RelativeTime) */
  public RationalTime(int frequency, RelativeTime time)
    throws IllegalArgumentException
    {
    super(time);
    
    if (frequency < 0 || milli < 0 || nano  < 0) {
      throw new IllegalArgumentException("negative argument: "
					 + "frequency: " + frequency
					 + " millis: " + milli
					 + " nanos: " + nano);
      }
    this.frequency = frequency;
  }

  /**
   * Compute the absolute time corresponding to this rational time,
   * relative to the current time of the given clock.
   *
   * @param clock the Clock to use to make the AbsoluteTime, or null for the
   * realtime clock.
   * @param time A previously allocated AbsoluteTime object that receives the
   * result. If this parameter is null, a new AbsoluteTime object is
   * allocated and returned.
   * @return The AbsoluteTime object that represents the absolute time of this
   * time based on the given clock. */
  public AbsoluteTime absolute(Clock clock,
                               AbsoluteTime time) {
    if (clock == null) {
      clock = Clock.getRealtimeClock();
    }
    if (time == null) {
      time = clock.getTime();
    } else {
      clock.getTime(time);
    }
    time.add(this, time);
    return time; 
  }

  /**
   * Adds this time to the given absolute time.
   *
   * @param time The absolute time that this object is added to. */
  public void addInterarrivalTo(AbsoluteTime time) {
    time.add(this, time);
  }

  /** Get the frequency used to generate this RationalTime.
   * @return The frequency of this RationalTime. */
  public int getFrequency() {
    return frequency;
  }
  
  /** Gets the interarrival time as computed by RelativeTime.
   * @param dest the object to receive the result, or null.
   * @return The interarrival time. */
  public RelativeTime getInterarrivalTime(RelativeTime dest) {
    return super.getInterarrivalTime(dest);
  }

  public RelativeTime getInterarrivalTime() {
    return getInterarrivalTime(null);
  }
  
  /** Set the milliseconds and nanoseconds portions of the
   * RationalTime.
   * @param millis the milliseconds portion of the relative time.
   * @param nanos the nanoseconds portion of the relative time. */
  public void set(long millis, int nanos)
    throws IllegalArgumentException {
    super.set(millis, nanos);
  }

  /** Lets the user set a new frequency.
   * @param freq The frequency to which the RationalTime is set.
   * @exception IllegalArgumentException If freq <= 0. */
  public void setFrequency( int freq ) 
    throws ArithmeticException {
    if ( freq <= 0 )
      throw new IllegalArgumentException();
    frequency = freq;
  }

  // Frequency means intervals per second.

  /*@ spec_public @*/ private int frequency;
}
