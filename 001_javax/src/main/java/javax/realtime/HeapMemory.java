package javax.realtime;

/**
 * The memory area of the garbage-collected heap (a singleton). The instance
 * is made by the VM and set by MemoryArea's class initialisation.
 */
public final class HeapMemory extends MemoryArea
{
  static HeapMemory instance;

  /** Used by the VM only: the size is set by MemoryArea.initPrimordial. */
  private HeapMemory()
  {
    super(0);
  }

  public static HeapMemory instance()
  {
    // set by MemoryArea's class initialisation, which precedes this class's
    return instance;
  }

  /** The most the heap may grow to, in bytes. */
  public long size()
  {
    return Runtime.getRuntime().maxMemory();
  }

  /** The bytes in use on the heap. */
  public long memoryConsumed()
  {
    Runtime r = Runtime.getRuntime();
    return r.totalMemory() - r.freeMemory();
  }

  public long memoryRemaining()
  {
    return size() - memoryConsumed();
  }

  public String toString()
  {
    return "HeapMemory";
  }
}
