package javax.realtime;

import java.util.Date;

public class AbsoluteTime extends HighResolutionTime {

	// --- Constructors ------

	public AbsoluteTime() {
		this(0, 0, null);
	}

	public AbsoluteTime(AbsoluteTime copy) {
		// A null copy passes a null clock; the two-argument constructor then throws.
		this(copy, copy == null ? null : copy.getClock());
	}

	public AbsoluteTime(Date date) {
		// The date becomes an offset from the current system time, which is added to the realtime
		// clock's current time.
		this(Clock.getRealtimeClock().getTimeMsResolution().add(
				dateToRelativeTime(date)));
	}

	public AbsoluteTime(long millis, int nanos) {
		this(millis, nanos, null);
	}

	public AbsoluteTime(Clock clock) {
		this(0, 0, clock);
	}

	public AbsoluteTime(AbsoluteTime time, Clock clock) {
		// Fields are read null-safely because the this(...) call must come first; the null check
		// follows it.
		this(time != null ? time.milli : 0, time != null ? time.nano : 0, clock);
		if (time == null)
			throw new IllegalArgumentException("time argument is null");
	}

	public AbsoluteTime(Date date, Clock clock) {
		this((clock != null ? clock.getTimeMsResolution()
				: Clock.getRealtimeClock().getTimeMsResolution())
				.add(dateToRelativeTime(date)));
		// The time was taken from this clock, but this(...) set no clock, so it is set here.
		if (clock != null)
			this.clock = clock;
	}

	public AbsoluteTime(long millis, int nanos, Clock clock) {
		super(millis, nanos, clock);
	}

	// --- Methods ---

	/**
	 * Converts <tt>this</tt> to an absolute time relative to <tt>clock</tt>.
	 *
	 * @param clock
	 *            a clock <tt>this</tt> is turned into absolute time relative to
	 * @param dest
	 *            an optional preallocated AbsoluteTime where the result is
	 *            stored; may be <tt>null</tt>
	 * @return <tt>dest</tt> if it is not null, otherwise a new AbsoluteTime is
	 *         returned
	 */

	@Override
	public AbsoluteTime absolute(Clock clock, AbsoluteTime dest) {
		if (dest == null)
			dest = new AbsoluteTime(this, clock);
		else {
			// A null clock means the realtime clock, as in absolute(Clock).
			dest.setClock(clock == null ? RealtimeClock.getRealtimeClock()
					: clock);
			dest.set(this.milli, this.nano);
		}

		return dest;
	}

	@Override
	public AbsoluteTime absolute(Clock clock) {
		if (clock == null)
			clock = RealtimeClock.getRealtimeClock();

		return new AbsoluteTime(this, clock);
	}

	public AbsoluteTime add(long millis, int nanos) {
		return this.add(millis, nanos, null);
	}

	public AbsoluteTime add(long millis, int nanos, AbsoluteTime dest) {
		millis += this.milli;
		nanos += this.nano;
		if (dest == null)
			return new AbsoluteTime(millis, nanos, clock);
		else {
			dest.set(millis, nanos);
			return dest;
		}
	}

	public AbsoluteTime add(RelativeTime time) {
		return this.add(time, null);
	}

	public AbsoluteTime add(RelativeTime time, AbsoluteTime dest) {
		return add(time.milliDivF(), time.nanoDivF(), dest);
	}

	public Date getDate() {
		/* convert the time of this clock back to system clock time */
		return new Date(this.milli - clock.getTimeMsResolution().milli
				+ System.currentTimeMillis());
	}

	public void set(Date dest) {
		if (dest == null)
			throw new IllegalArgumentException("date argument is null");

		/*
		 * Java time is relative to the system clock; convert it to realtime
		 * clock time
		 */
		this.set(Clock.getRealtimeClock().getTimeMsResolution().add(
				dateToRelativeTime(dest), null));
	}

	public RelativeTime subtract(AbsoluteTime subtrahend) {
		return this.subtract(subtrahend, null);
	}

	public RelativeTime subtract(AbsoluteTime subtrahend, RelativeTime dest) {
		long millis = this.milli - subtrahend.milli;
		int nanos = this.nano - subtrahend.nano;
		if (dest == null)
			return new RelativeTime(millis, nanos);
		else {
			dest.set(millis, nanos);
			return dest;
		}
	}

	public AbsoluteTime subtract(RelativeTime subtrahend) {
		return this.subtract(subtrahend, null);
	}

	public AbsoluteTime subtract(RelativeTime subtrahend, AbsoluteTime dest) {
		long millis = this.milli - subtrahend.milli;
		int nanos = this.nano - subtrahend.nano;
		if (dest == null)
			return new AbsoluteTime(millis, nanos, clock);
		else {
			dest.set(millis, nanos);
			return dest;
		}
	}

	@Override
	public String toString() {
		String result;
		try {
			Date d = getDate();
			// Date.toString shows only whole seconds, so the milliseconds within the second are
			// appended.
			result = d.toString() + " " + milli % 1000 + "ms " + nano + "ns";
		} catch (Throwable t) {
			// datetime not supported
			result = milli + "ms " + nano + "ns";
		}
		return result;
	}

	/**
	 * Convert to RelativeTime relative to the given clock
	 */
	@Override
	public RelativeTime relative(Clock clock) {
		return relative(clock, new RelativeTime());
	}

	/**
	 * Convert to RelativeTime relative to the given clock or the realtime
	 * clock if <tt>clock</tt> is null
	 */
	@Override
	public RelativeTime relative(Clock clock, RelativeTime dest) {
		if (dest == null)
			dest = new RelativeTime();

		if (clock == null) {
			clock = Clock.getRealtimeClock();
		}
		// The result is negative when this time is before the clock's current time.
		subtract(clock.getTime(), dest);
		return dest;
	}

	/**
	 * Adds period up multiple times until it exceeds until, returns result in
	 * this.
	 * 
	 * @param period
	 * @param until
	 */

	void addPeriodsUntilAfter(RelativeTime period, AbsoluteTime until) {
		int depth = 0;

		long dmilli = period.getMilliseconds();
		int dnano = period.getNanoseconds();

		// Doubling the step stops after 64 rounds, or once dmilli could overflow when doubled
		// again.
		while (this.getMilliseconds() + dmilli < until.getMilliseconds()
				&& depth < 64 && dmilli <= 0x3fffffffffffffffL) {
			depth++;

			// multiply dmilli and dnano by 2

			dnano = dnano * 2;
			dmilli = dmilli * 2;
			if (dnano >= NANOS_PER_MILLI) {
				// 2 * dnano == NANOS_PER_MILLI + (dnano * 2 - NANOS_PER_MILLI)

				dnano = dnano - NANOS_PER_MILLI;
				dmilli += 1;
			}
		}

		while (depth > 0) {
			this.add(dmilli, dnano, this);
			depth--;

			if (this.compareTo(until) > 0) {
				this.add(-dmilli, -dnano, this);
			}

			// Halves milliseconds and nanoseconds together: an odd dmilli carries one millisecond
			// into the nanoseconds, so 3 ms + d ns becomes 1 ms + (d + NANOS_PER_MILLI) / 2 ns.
			dnano = (dnano + ((dmilli & 1) == 1 ? NANOS_PER_MILLI : 0)) / 2;
			dmilli /= 2;
		}

		this.add(dmilli, dnano, this);
	}

	/**
	 * Millisecond offset of the date from the current system time; the nanoseconds are always 0.
	 */
	private static RelativeTime dateToRelativeTime(Date date) {
		if (date == null)
			throw new IllegalArgumentException("date argument is null");
		long delta = date.getTime() - System.currentTimeMillis();
		return new RelativeTime(delta, 0);
	}

}
