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

  public String toString()
  {
    return "ImmortalMemory";
  }
}
