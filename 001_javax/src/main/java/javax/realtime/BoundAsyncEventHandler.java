package javax.realtime;

/**
 * An event handler bound to a thread of its own, which may be restricted to
 * a set of processors (Affinity).
 */
public class BoundAsyncEventHandler extends AsyncEventHandler
  implements BoundAsyncBaseEventHandler
{
  /** The processor affinity of the handler's thread; null for the default. */
  Affinity affinity_;

  public BoundAsyncEventHandler()
  {
    super();
  }

  public BoundAsyncEventHandler(SchedulingParameters scheduling,
                                ReleaseParameters release,
                                MemoryParameters memory,
                                MemoryArea area,
                                ProcessingGroupParameters group,
                                boolean noheap,
                                Runnable logic)
  {
    super(scheduling, release, memory, area, group, noheap, logic);
  }

  /** Sets the affinity and applies it to the handler's current thread. */
  void set(Affinity affinity)
  {
    affinity_ = affinity;
    AEHThreadPool.AEHThreadLogic t = executionThread;
    if (t != null) {
      affinity.useFor(t.thread);
    }
  }
}
