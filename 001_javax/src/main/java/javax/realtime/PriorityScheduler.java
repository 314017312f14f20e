package javax.realtime;

import java.util.ArrayList;
import java.util.List;

/**
 * The default scheduler: fixed-priority preemptive scheduling of
 * schedulable objects with PriorityParameters. On this host its priorities
 * are Java thread priorities: MIN_PRIORITY .. MAX_PRIORITY - 1 (the top
 * thread priority belongs to SystemPriority).
 *
 * The feasibility analysis is a processor-utilisation test: the schedulable
 * objects it knows are feasible if none has a cost above its deadline and
 * the sum of cost / period over the periodic ones (period) and the sporadic
 * ones (minimum interarrival time) does not exceed 1. Aperiodic objects
 * have no bounded rate and do not count.
 */
public class PriorityScheduler extends Scheduler
{
  private static final PriorityScheduler instance = new PriorityScheduler();

  /** The schedulable objects in the feasibility analysis. */
  private final List<Schedulable> feasibilitySet = new ArrayList<Schedulable>();

  protected PriorityScheduler()
  {
  }

  public static PriorityScheduler instance()
  {
    return instance;
  }

  public int getMinPriority()
  {
    return Thread.MIN_PRIORITY;
  }

  public int getNormPriority()
  {
    return Thread.NORM_PRIORITY;
  }

  public int getMaxPriority()
  {
    return Thread.MAX_PRIORITY - 1;
  }

  public String getPolicyName()
  {
    return "FixedPriority";
  }

  protected boolean addToFeasibility(Schedulable schedulable)
  {
    synchronized (feasibilitySet) {
      if (!feasibilitySet.contains(schedulable)) {
        feasibilitySet.add(schedulable);
      }
      return isFeasible();
    }
  }

  protected boolean removeFromFeasibility(Schedulable schedulable)
  {
    synchronized (feasibilitySet) {
      feasibilitySet.remove(schedulable);
      return isFeasible();
    }
  }

  public boolean isFeasible()
  {
    synchronized (feasibilitySet) {
      double utilisation = 0.0;
      for (Schedulable s : feasibilitySet) {
        ReleaseParameters release = s.getReleaseParameters();
        if (release == null) {
          continue;
        }
        double cost = nanos(release.getCost());
        if (cost > nanos(release.getDeadline())) {
          return false;
        }
        RelativeTime interval = null;
        if (release instanceof PeriodicParameters) {
          interval = ((PeriodicParameters) release).getPeriod();
        } else if (release instanceof SporadicParameters) {
          interval = ((SporadicParameters) release).getMinimumInterarrival();
        }
        if (interval != null) {
          utilisation += cost / nanos(interval);
        }
      }
      return utilisation <= 1.0;
    }
  }

  private static double nanos(RelativeTime t)
  {
    return (t == null) ? 0.0
      : t.getMilliseconds() * 1e6 + t.getNanoseconds();
  }

  public boolean setIfFeasible(Schedulable schedulable,
                               ReleaseParameters release,
                               MemoryParameters memory)
  {
    return setIfFeasible(schedulable, schedulable.getSchedulingParameters(),
                         release, memory,
                         schedulable.getProcessingGroupParameters());
  }

  public boolean setIfFeasible(Schedulable schedulable,
                               ReleaseParameters release,
                               MemoryParameters memory,
                               ProcessingGroupParameters group)
  {
    return setIfFeasible(schedulable, schedulable.getSchedulingParameters(),
                         release, memory, group);
  }

  /**
   * Sets the given parameters of the schedulable object if the schedulable
   * objects of this scheduler stay feasible with them; otherwise leaves
   * them unchanged.
   *
   * @throws IllegalArgumentException if scheduling is not a
   *         PriorityParameters of this scheduler's range.
   */
  public boolean setIfFeasible(Schedulable schedulable,
                               SchedulingParameters scheduling,
                               ReleaseParameters release,
                               MemoryParameters memory,
                               ProcessingGroupParameters group)
    throws IllegalArgumentException, IllegalAssignmentError,
           IllegalThreadStateException
  {
    if (!(scheduling instanceof PriorityParameters)) {
      throw new IllegalArgumentException(
        "PriorityScheduler requires scheduling parameters of class "
        + "PriorityParameters.");
    }
    ((PriorityParameters) scheduling).checkInRange();
    synchronized (schedulable) {
      SchedulingParameters oldScheduling = schedulable.getSchedulingParameters();
      ReleaseParameters oldRelease = schedulable.getReleaseParameters();
      MemoryParameters oldMemory = schedulable.getMemoryParameters();
      ProcessingGroupParameters oldGroup =
        schedulable.getProcessingGroupParameters();

      schedulable.setSchedulingParameters(scheduling);
      schedulable.setReleaseParameters(release);
      schedulable.setMemoryParameters(memory);
      schedulable.setProcessingGroupParameters(group);
      boolean feasible = isFeasible();
      if (!feasible) {
        schedulable.setSchedulingParameters(oldScheduling);
        schedulable.setReleaseParameters(oldRelease);
        schedulable.setMemoryParameters(oldMemory);
        schedulable.setProcessingGroupParameters(oldGroup);
      }
      return feasible;
    }
  }

  /**
   * Releases the schedulable object once, as if an event it handles had
   * fired.
   *
   * @throws UnsupportedOperationException if it is not an event handler.
   */
  public void fireSchedulable(Schedulable schedulable)
    throws UnsupportedOperationException
  {
    if (!(schedulable instanceof AsyncBaseEventHandler)) {
      throw new UnsupportedOperationException(
        "only event handlers can be fired: " + schedulable);
    }
    ((AsyncBaseEventHandler) schedulable).release();
  }
}
