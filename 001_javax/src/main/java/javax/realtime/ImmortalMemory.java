package javax.realtime;

/**
 * The memory area of objects that live until the VM ends (a singleton). The instance
 * is made by the VM and set by MemoryArea's class initialisation.
 */
public final class ImmortalMemory extends MemoryArea
{
  static ImmortalMemory instance;

  /** Used by the VM only: the size is set by MemoryArea.initPrimordial. */
  private ImmortalMemory()
  {
    super(0);
  }

  public static ImmortalMemory instance()
  {
    // set by MemoryArea's class initialisation, which precedes this class's
    return instance;
  }

  /**
   * The size of the emulated immortal memory or, if it is not emulated (its
   * objects come from the heap), what it holds and what the heap can still
   * hand out. What it holds, memoryConsumed(), is what was allocated in it.
   */
  public long size()
  {
    long emulated = sizeOfImmortalMemory();
    return emulated > 0 ? emulated
      : memoryConsumed() + HeapMemory.instance().memoryRemaining();
  }

  public long memoryRemaining()
  {
    return size() - memoryConsumed();
  }

  public String toString()
  {
    return "ImmortalMemory";
  }
}
