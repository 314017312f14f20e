package javax.realtime;

/**
 * The priority of the system's helper threads (timers, cost and deadline
 * monitors): above every priority a user may give. On this host the thread
 * priority is Thread.MAX_PRIORITY, one above PriorityScheduler's maximum,
 * and its entry in priority tables is the last one (getMaxPriority() + 1).
 */
class SystemPriority extends PriorityParameters
{
  static SystemPriority instance = new SystemPriority();

  private SystemPriority()
  {
    super(Thread.MAX_PRIORITY);
  }

  /** The system priority is always in range. */
  void checkInRange()
  {
  }

  int indexInPriorityTable()
  {
    return PriorityScheduler.instance().getMaxPriority() + 1;
  }

  public void setPriority(int priority)
  {
    throw new UnsupportedOperationException("the system priority is fixed");
  }

  public String toString()
  {
    return "SystemPriority";
  }
}
