package javax.realtime;

/**
 * Describes a garbage collector of the VM (RTSJ): see
 * RealtimeSystem.currentGC().
 */
public abstract class GarbageCollector
{
  /**
   * The longest time the collector keeps a thread of higher priority from
   * running.
   */
  public abstract RelativeTime getPreemptionLatency();
}
