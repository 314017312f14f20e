package javax.realtime;

/**
 * Scheduling parameters of the PriorityScheduler: a priority within
 * PriorityScheduler.instance().getMinPriority() .. getMaxPriority().
 */
public class PriorityParameters extends SchedulingParameters
{
  private int priority;

  public PriorityParameters(int priority)
  {
    this.priority = priority;
  }

  public int getPriority()
  {
    return priority;
  }

  /**
   * Sets the priority of these parameters.
   *
   * @throws IllegalArgumentException if priority is outside the range of
   *         the PriorityScheduler.
   */
  public void setPriority(int priority)
  {
    checkInRange(priority);
    this.priority = priority;
    Schedulable[] users = schedulables.v.toArray(new Schedulable[0]);
    for (int i = 0; i < users.length; i++) {
      users[i].setSchedulingParameters(this);
    }
  }

  /**
   * @throws IllegalArgumentException if the priority is outside the range
   *         of the PriorityScheduler.
   */
  void checkInRange()
  {
    checkInRange(priority);
  }

  private static void checkInRange(int priority)
  {
    PriorityScheduler scheduler = PriorityScheduler.instance();
    if (priority < scheduler.getMinPriority()
        || priority > scheduler.getMaxPriority()) {
      throw new IllegalArgumentException(
        "priority " + priority + " is not in range "
        + scheduler.getMinPriority() + ".." + scheduler.getMaxPriority());
    }
  }

  /**
   * The index of these parameters in tables indexed by priority, whose
   * length is PriorityScheduler.instance().getMaxPriority() + 2 (the last
   * entry belongs to SystemPriority).
   */
  int indexInPriorityTable()
  {
    return priority;
  }

  public String toString()
  {
    return "PriorityParameters: priority = " + priority;
  }
}
