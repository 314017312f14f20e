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

  public String toString()
  {
    return "HeapMemory";
  }
}
