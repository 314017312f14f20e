package javax.realtime;

import com.norrerel.jamaica.realtime.LowLevelRTSJ;

/**
 * Memory budget parameters for schedulables.
 *
 */
public class MemoryParameters implements Cloneable {

	/**
	 * No maximum.
	 */
	public static final long NO_MAX = -1;
	private long maxMemoryArea;
	private long maxImmortal;
	private long allocationRate;

	Schedulables schedulables = new Schedulables();

	/**
	 * Construct a MemoryParameters with the given maximum memory and no
	 * maximum allocation rate.
	 *
	 * @param maxMemoryArea
	 *			maximum memory area allocated in bytes
	 * @param maxImmortal
	 *			maximum immortal memory allocated in bytes
	 * @throws IllegalArgumentException
	 *			if maxMemoryArea or maxImmortal are negative and not NO_MAX
	 */
	public MemoryParameters(long maxMemoryArea, long maxImmortal)
			throws IllegalArgumentException {
		this(maxMemoryArea, maxImmortal, NO_MAX);
	}

	/**
	 * Construct a MemoryParameters with the given maximum memory and allocation
	 * rate bounds.
	 *
	 * @param maxMemoryArea
	 *			maximum memory area allocated in bytes
	 * @param maxImmortal
	 *			maximum immortal memory allocated in bytes
	 * @param allocationRate
	 *			maximum allocation rate in bytes per second
	 * @throws IllegalArgumentException
	 *			if any argument is negative and not NO_MAX
	 */
	public MemoryParameters(long maxMemoryArea, long maxImmortal,
			long allocationRate) throws IllegalArgumentException {
		set(maxMemoryArea, maxImmortal, allocationRate, false);
	}

	public long getAllocationRate() {
		return this.allocationRate;
	}

	public long getMaxImmortal() {
		return this.maxImmortal;
	}

	public long getMaxMemoryArea() {
		return this.maxMemoryArea;
	}

	public void setAllocationRate(long size) {
		set(this.maxMemoryArea, this.maxImmortal, size, false);
	}

	// Does not modify anything; returns false if thread t uses more than
	// the newly requested value memory.
	boolean checkFeasibility(Thread t, boolean immortal,
			long newMax, long oldMax) {
		long used = MemoryArea.getAllocatedMemory(t, immortal);
		// The budget is feasible if the limit is unchanged or NO_MAX, or if current use fits it.
		// For example, 4096 bytes used against a new maximum of 2048 gives false.
		return oldMax==newMax || newMax == MemoryParameters.NO_MAX ||
				used <= newMax;
	}

	boolean set(long newMaxMemoryArea, long newMaxImmortal, long newAllocationRate,
			boolean rv) {
		// Every argument is validated before the lock is taken, so an invalid value throws without
		// changing anything.
		if (newMaxMemoryArea < 0 && newMaxMemoryArea != MemoryParameters.NO_MAX)
			throw new IllegalArgumentException(
					"maxMemoryArea must either be >= 0 or NO_MAX:" + newMaxMemoryArea);
		if (newMaxImmortal < 0 && newMaxImmortal != MemoryParameters.NO_MAX)
			throw new IllegalArgumentException(
					"maxImmortal must either be >= 0 or NO_MAX:" + newMaxImmortal);
		if (newAllocationRate < 0 && newAllocationRate != MemoryParameters.NO_MAX)
			throw new IllegalArgumentException(
					"allocationRate must either be >= 0 or NO_MAX:" + newAllocationRate);

		boolean feasible = true;

		// The checks and the budget updates both run under schedulables_lock, so membership cannot
		// change between them.
		synchronized(Schedulables.schedulables_lock) {
			// Save our current values.  If rv and one of the checkFeasibility
			// calls fails, we restore these after the loop.
			long oldMaxMemoryArea = this.maxMemoryArea;
			long oldMaxImmortal = this.maxImmortal;

			// After the checks above, a negative value here can only be NO_MAX.
			this.maxMemoryArea = (newMaxMemoryArea < 0 ? MemoryParameters.NO_MAX : newMaxMemoryArea);
			this.maxImmortal = (newMaxImmortal < 0 ? MemoryParameters.NO_MAX : newMaxImmortal);
			this.allocationRate = (newAllocationRate < 0 ? MemoryParameters.NO_MAX : newAllocationRate);

			// Check for feasibility if threads are in the set.
			for (int i = 0; i < schedulables.v.size(); i++) {
				Schedulable s = schedulables.v.elementAt(i);
				// Only members that are Threads are checked and updated; other schedulables are
				// skipped.
				if (s instanceof Thread) {
					Thread t = (Thread)s;
					if (!checkFeasibility(t, false, this.maxMemoryArea, oldMaxMemoryArea) ||
					    !checkFeasibility(t, true, this.maxImmortal, oldMaxImmortal)) {
						feasible = false;
					}
				}
			}
			// When rv is false the new values are applied even if infeasible, and the return value
			// still reports feasibility.
			if (rv && !feasible) {
				// Don't modify if unfeasible.
				this.maxMemoryArea = oldMaxMemoryArea;
				this.maxImmortal = oldMaxImmortal;
			} else {
				// Apply the new budgets to the threads contained in the schedulables set.
				for (int i = 0; i < schedulables.v.size(); i++) {
					Schedulable s = schedulables.v.elementAt(i);
					if (s instanceof Thread) {
						Thread t = (Thread)s;
						// Byte values are converted to blocks before being handed to the threads.
						MemoryArea.setMemoryBudgets(
								t, 
								LowLevelRTSJ.bytes2blocks(newMaxMemoryArea),
								LowLevelRTSJ.bytes2blocks(newMaxImmortal),
								LowLevelRTSJ.bytes2blocks(newAllocationRate),
								false);
					}
				}
			}
		}
		return feasible;
	}

	/**
	 * The IfFeasible setters pass rv true, so an infeasible maximum leaves the previous maxima in
	 * place.
	 */
	public boolean setMaxImmortalIfFeasible(long size) {
		return set(this.maxMemoryArea, size, this.allocationRate, true);
	}

	public boolean setMaxMemoryAreaIfFeasible(long size) {
		return set(size, this.maxImmortal, this.allocationRate, true);
	}

	public boolean setAllocationRateIfFeasible(long size) {
		return set(this.maxMemoryArea, this.maxImmortal, size, true);
	}

	boolean setMaxImmortal(long size) {
		return set(this.maxMemoryArea, size, this.allocationRate, false);
	}

	boolean setMaxMemoryArea(long size) {
		return set(size, this.maxImmortal, this.allocationRate, false);
	}

	/**
	 * Returns a clone of this MemoryParameters object, including current
	 * bounds.
	 */
	public Object clone() {
		MemoryParameters result;
		try {
			result = (MemoryParameters)super.clone();
			// The clone gets an empty Schedulables, so it copies the limits but is bound to no
			// schedulables.
			result.schedulables = new Schedulables();
		} catch(CloneNotSupportedException e) {
			InternalError error =
				new InternalError(
						"CloneNotSupportedException cannot be thrown " +
						"since this implements Cloneable");
			error.initCause(e);
			throw error;
		}
		return result;
	}
}
