package javax.realtime;

/**
 * This class is used to contain the scheduling parameters of schedulable objects
 * that are released on a sporadic (MITd) basis.
 */
public class SporadicParameters extends AperiodicParameters implements Cloneable
{
	/**
	 * Minimum interarrival handling: Except.
	 */
	public static final String mitViolationExcept = "EXCEPT";

	/**
	 * Minimum interarrival handling: Ignore.
	 */
	public static final String mitViolationIgnore = "IGNORE";

	/**
	 * Minimum interarrival handling: Replace.
	 */
	public static final String mitViolationReplace = "REPLACE";

	/**
	 * Minimum interarrival handling: Save.
	 */
	public static final String mitViolationSave = "SAVE";


	/*
	 * Fields
	 */
	private String mitViolBehavior = mitViolationSave;
	/**
	 * The constructor stores its own copy here. set() stores whatever object it is given.
	 */
	private RelativeTime interarrival;


	/** 
	 * Creates new instance of SporadicParameters.
	 * 
	 * @param minimumInterarrival the minimum interval between consecutive releases
	 * of the associated schedulable object.
	 */
	public SporadicParameters(RelativeTime minimumInterarrival)
	{
		// Passing null for cost and deadline selects the defaults. The deadline then becomes a
		// copy of the interarrival time.
		this(minimumInterarrival, null, null, null, null);
	}

	/** 
	 * Creates new instance of SporadicParameters.
	 * 
	 * @param minimumInterarrival the minimum interval between consecutive releases
	 * of the associated schedulable object.
	 * @param cost the nominal computation time of the associated schedulable object,
	 * or null to signal the default value (zero).
	 * @param deadline the relative deadline of the associated schedulable object,
	 * or null to signal the default value (the interarrival time).
	 * @param overrunHandler the AsyncEventHandler to which an event is to be released
	 * on exceeding its cost.
	 * @param missHandler the AsyncEventHandler to which an event is to be released on
	 * the failure to meet its deadline.
	 */
	public SporadicParameters(
		RelativeTime minimumInterarrival,
		RelativeTime cost,
		RelativeTime deadline,
		AsyncEventHandler overrunHandler,
		AsyncEventHandler missHandler)
	{
		super(true);
		if (minimumInterarrival == null) {
			throw new IllegalArgumentException("interarrival must not be null");
		}
		// A missing deadline gets its own copy of the interarrival. For example, an interarrival
		// of 10 ms gives a 10 ms deadline that is a separate object.
		if (deadline == null) {
			deadline = new RelativeTime(minimumInterarrival);
		}
		// Rebuilt from milliseconds and nanoseconds, so the caller's object is not shared. Passing
		// false means the constructor installs these values even when they are infeasible.
		interarrival =
			new RelativeTime(
				minimumInterarrival.getMilliseconds(),
				minimumInterarrival.getNanoseconds());
		set(interarrival, cost, deadline, overrunHandler, missHandler, false);

	}
	/** 
	 * Sets the interarrival time, cost and deadline only if the resulting
	 * schedule is feasible.
	 * 
	 * @param interarrival the minimum interval between consecutive releases of the
	 * associated schedulable object.
	 * @param cost the maximum computation time of the associated schedulable object,
	 * or null to signal the default value (zero).
	 * @param deadline the relative deadline of the associated schedulable object.
	 *
	 * @return true if the new parameters are feasible and have been set, false
	 * otherwise.
	 */
	public boolean setIfFeasible(
		RelativeTime interarrival,
		RelativeTime cost,
		RelativeTime deadline)
	{
		// The current handlers are kept. Only interarrival, cost and deadline change, and all of
		// them are rolled back if any schedulable fails feasibility.
		return set(interarrival, cost, deadline, overrunHandler, missHandler, true);
	}

	/**
	 * Set all parameters connected to this sporadic event handler.
	 *
	 * @param cost the maximum computation time of the associated schedulable object,
	 * or null to signal the default value (zero).
	 * @param deadline the relative deadline of the associated schedulable object.
	 * @param overrunHandler the AsyncEventHandler to which an event is to be
	 * released on exceeding its cost.
	 * @param missHandler the AsyncEventHandler to which an event is to be released
	 * on the failure to meet its deadline.
	 * @param ifFeasible if true, the old parameters are restored when the
	 * associated schedule does not remain 'feasible'.
	 *
	 * @return true if the schedule is feasible with the new parameters,
	 * false otherwise.
	 */
	boolean set(
		RelativeTime cost,
		RelativeTime deadline,
		AsyncEventHandler overrunHandler,
		AsyncEventHandler missHandler,
		boolean ifFeasible)
	{
		// Keeps the current interarrival time.
		return set(interarrival, cost, deadline, overrunHandler, missHandler, ifFeasible);
	}

	/**
	 * Set all parameters connected to this sporadic event handler.
	 *
	 * @param interarrival the new minimum interarrival time, must not be null.
	 * @param cost the maximum computation time of the associated schedulable object,
	 * or null to signal the default value (zero).
	 * @param deadline the relative deadline of the associated schedulable object.
	 * @param overrunHandler the AsyncEventHandler to which an event is to be
	 * released on exceeding its cost.
	 * @param missHandler the AsyncEventHandler to which an event is to be released
	 * on the failure to meet its deadline.
	 * @param ifFeasible if true, the old parameters are restored when the
	 * associated schedule does not remain 'feasible'.
	 *
	 * @return true if the schedule is feasible with the new parameters,
	 * false otherwise.
	 */
	boolean set(
		RelativeTime interarrival,
		RelativeTime cost,
		RelativeTime deadline,
		AsyncEventHandler overrunHandler,
		AsyncEventHandler missHandler,
		boolean ifFeasible)
	{
		// Zero or negative values are rejected before any schedulable is touched. Bad input
		// therefore leaves the feasibility set unchanged.
		if (interarrival == null || !interarrival.isGreaterZero()) {
			throw new IllegalArgumentException(
				"interarrival must not be null and must be > zero: " + interarrival);
		}
		RelativeTime newCost = costDefault(cost);
		RelativeTime newDeadline = deadlineDefault(deadline);
		boolean feasible = true;
		// hold the schedulables lock while the parameters are changed
		synchronized (Schedulables.schedulables_lock) {
			// Snapshot of the old values, used to restore them when ifFeasible is set and the new
			// values fail.
			RelativeTime oldInterarrival = this.interarrival;
			RelativeTime oldCost = this.cost;
			RelativeTime oldDeadline = this.deadline;
			AsyncEventHandler oldOverrunHandler = this.overrunHandler;
			AsyncEventHandler oldMissHandler = this.missHandler;

			// This must run before the field assignments below. Removal has to be done while the
			// old values are still in place.
			for (int i = 0; i < schedulables().v.size(); i++) {
				// remove from feasibility, it has not been set to the
				// new values yet
				schedulables().v.elementAt(i).removeFromFeasibility();
			}

			this.interarrival = interarrival;
			this.cost = newCost;
			this.deadline = newDeadline;
			this.overrunHandler = overrunHandler;
			this.missHandler = missHandler;

			for (int i = 0; i < schedulables().v.size(); i++) {
				// add with the new value to the feasibility
				Schedulable schedulable = schedulables().v.elementAt(i);
				// One failure makes the result false, but the loop does not stop. Every
				// schedulable is re-added and gets its timers.
				if (!schedulable.addToFeasibility()) {
					feasible = false;
				}
				// run through all schedulables anyway to make sure
				// all will have a minimum interarrival timer somewhere
				createTimers(schedulable);
			}
			// The rollback passes false, so it cannot recurse again. Its own feasibility result is
			// ignored. The nested synchronized block re-enters the lock already held.
			if (!feasible && ifFeasible) {
				set(
					oldInterarrival,
					oldCost,
					oldDeadline,
					oldOverrunHandler,
					oldMissHandler,
					false);
			}
		}
		// After a rollback this still reports false, meaning the requested values were infeasible.
		return feasible;
	}

	/**
	 * Gets the minimum interarrival time of the associated schedulable object.
	 * @return the minimum interarrival time.
	 */
	public RelativeTime getMinimumInterarrival()
	{
		return interarrival;
	}

	/**
	 * Set minimum interarrival.
	 * @param minimumInterarrival the new interarrival
	 */
	public void setMinimumInterarrival(RelativeTime minimumInterarrival)
	{
		set(minimumInterarrival, cost, deadline, overrunHandler, missHandler, false);
	}

	/**
	 * Gets the (non-ceiling) minimum interarrival violation behavior for the
	 * associated schedulable object.
	 *
	 * @return Returns the behavior constant.
	 */
	public String getMitViolationBehavior()
	{
		return mitViolBehavior;
	}

	/**
	 * Sets the (non-ceiling) interarrival violation behavior for the associated
	 * schedulable object.
	 *
	 * @param behavior illegal behavior values result in an IllegalArgumentException.
	 *
	 * @throws IllegalArgumentException behavior does not denote a legal behavior
	 */
	public void setMitViolationBehavior(String behavior)
	{
		// Only the four constants are accepted. A null argument fails every equals() check and
		// throws.
		if (!mitViolationExcept.equals(behavior)
			&& !mitViolationIgnore.equals(behavior)
			&& !mitViolationReplace.equals(behavior)
			&& !mitViolationSave.equals(behavior))
			throw new IllegalArgumentException("illegal behavior argument: " + behavior);

		// The constants are string literals, so interning yields the very same instance. Callers
		// can compare the result with ==.
		mitViolBehavior = behavior.intern();
	}

	/**
	 * Creates a clone of this object.
	 */
	public Object clone()
	{
		SporadicParameters copy = (SporadicParameters) super.clone();
		// The clone gets its own interarrival object, separate from the original's.
		copy.interarrival = (RelativeTime) interarrival.clone();
		return copy;
	}
}
