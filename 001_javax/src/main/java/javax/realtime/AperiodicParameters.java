package javax.realtime;

public class AperiodicParameters extends ReleaseParameters
  implements Cloneable
{
  
    AperiodicParameters(boolean dummy) { super(dummy); }
    
  // ---------- Queue Overflow Behavior Constants ----------
  public static final String arrivalTimeQueueOverflowExcept = "EXCEPT";
  public static final String arrivalTimeQueueOverflowIgnore = "IGNORE";
  public static final String arrivalTimeQueueOverflowReplace = "REPLACE";
  public static final String arrivalTimeQueueOverflowSave = "SAVE";
  
  /**
   * Overflow behavior defaults to SAVE.
   */
  String qOvflBehavior = arrivalTimeQueueOverflowSave;
  // ---------- Other Constants ------------
  static final int DEFAULT_ARRIVAL_TIME_QUEUE_LENGTH = 0;
  
  // ---------- Constructors ----------
  /**
   * Constructs an <code>AperiodicParameters</code> object without
   * cost, deadline, overrun handler or deadline miss handler.
   */
  public AperiodicParameters() {
    this(null, null, null, null);
  }
  
  /**
   * Constructs a new <code>AperiodicParameters</code> object with the
   * specified cost, deadline and handlers.
   * @param cost the <code>RelativeTime</code> object of the cost.
   * @param deadline the <code>RelativeTime</code> object of
   *   the deadline.
   * @param overrunHandler the event that will be released if
   *   the cost overruns.
   * @param missHandler the event that will be released if the
   *   deadline is missed.
   */
  public AperiodicParameters(RelativeTime cost,       RelativeTime deadline,
                      AsyncEventHandler overrunHandler,
                      AsyncEventHandler missHandler) {
    super(cost,deadline,overrunHandler,missHandler);
  }
  
  // ---------- Infeasibility detection ----------
  
  /**
   * Sets the cost and deadline parameters only if they are feasible.
   * @param newCost the <code>RelativeTime</code> object of the new cost.
   * @param newDeadline the <code>RelativeTime</code> object of the
   *   new deadline.
   * @returns true if the new values are feasible; false otherwise.
   */
  public boolean setIfFeasible ( RelativeTime newCost,
                                 RelativeTime newDeadline ) {
    return super.setIfFeasible( newCost, newDeadline );
  }
  
  // ----------- Arrival Time Queue Methods and Values ----------
  private int qlength = DEFAULT_ARRIVAL_TIME_QUEUE_LENGTH;
  
  public int getInitialArrivalTimeQueueLength() { return qlength; }
  
  public void setInitialArrivalTimeQueueLength(int l) {
    // Zero is allowed; only negative lengths are rejected.
    if (l < 0) throw new
      IllegalArgumentException("initial value must not be less than zero");
    qlength = l;
  }
  
  public void
    setArrivalTimeQueueOverflowBehavior(String arrivalTimeQueueOverflowBehaviorConstant) {
    // A null argument matches none of the constants, so it also raises IllegalArgumentException.
    if (!arrivalTimeQueueOverflowExcept.equals(arrivalTimeQueueOverflowBehaviorConstant)
        && !arrivalTimeQueueOverflowIgnore.equals(arrivalTimeQueueOverflowBehaviorConstant)
        && !arrivalTimeQueueOverflowReplace.equals(arrivalTimeQueueOverflowBehaviorConstant)
        && !arrivalTimeQueueOverflowSave.equals(arrivalTimeQueueOverflowBehaviorConstant))
      throw new IllegalArgumentException( "illegal behavior argument: " +  arrivalTimeQueueOverflowBehaviorConstant );
    // Interned, so the stored value is the same instance as the matching constant, and even
    // identity comparison against the constants holds.
    qOvflBehavior = arrivalTimeQueueOverflowBehaviorConstant.intern();
  }
  
  public String getArrivalTimeQueueOverflowBehavior() {
    return qOvflBehavior;
  }
  
  // ---------- Cloneable Methods ----------
    public Object clone() { return (AperiodicParameters) super.clone(); }
  
}
