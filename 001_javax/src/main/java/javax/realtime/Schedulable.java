package javax.realtime;

/**
 * An object that a Scheduler schedules: a RealtimeThread or an event
 * handler. Its parameters say how (scheduling), when (release), with which
 * memory and in which processing group it runs.
 */
public interface Schedulable extends Runnable
{
  /** Adds this object to its scheduler's feasibility analysis. */
  public boolean addToFeasibility();

  /** Removes this object from its scheduler's feasibility analysis. */
  public boolean removeFromFeasibility();

  public Scheduler getScheduler();

  public SchedulingParameters getSchedulingParameters();

  public ReleaseParameters getReleaseParameters();

  public MemoryParameters getMemoryParameters();

  public ProcessingGroupParameters getProcessingGroupParameters();

  public void setSchedulingParameters(SchedulingParameters scheduling);

  public void setReleaseParameters(ReleaseParameters release);

  public void setMemoryParameters(MemoryParameters memory);

  public void setProcessingGroupParameters(ProcessingGroupParameters group);
}
