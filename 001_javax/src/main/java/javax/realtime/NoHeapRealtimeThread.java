package javax.realtime;

/**
 * A realtime thread that may not touch objects on the heap, so that it need
 * never wait for the garbage collector. Its memory area must not be the
 * heap.
 */
public class NoHeapRealtimeThread extends RealtimeThread
{
  /**
   * @throws IllegalArgumentException if area is null or the heap.
   */
  public NoHeapRealtimeThread(SchedulingParameters scheduling,
                              ReleaseParameters release,
                              MemoryParameters memory,
                              MemoryArea area,
                              ProcessingGroupParameters group,
                              Runnable logic)
  {
    super(scheduling, release, memory, checkArea(area), group, logic);
  }

  private static MemoryArea checkArea(MemoryArea area)
  {
    if (area == null || area instanceof HeapMemory) {
      throw new IllegalArgumentException(
        "a NoHeapRealtimeThread must not run in heap memory: " + area);
    }
    return area;
  }
}
