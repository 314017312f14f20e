package javax.realtime;

/**
 * An asynchronous transfer of control: RealtimeThread.interrupt() makes
 * this exception pending on the thread, which gets it thrown in
 * interruptible code.
 */
public class AsynchronouslyInterruptedException extends InterruptedException
{
  /** The one generic AIE that RealtimeThread.interrupt() makes pending. */
  private static final AsynchronouslyInterruptedException generic =
    new AsynchronouslyInterruptedException();

  public AsynchronouslyInterruptedException()
  {
  }

  public static AsynchronouslyInterruptedException getGeneric()
  {
    return generic;
  }

  /**
   * Clears this exception if it is pending on the current thread.
   *
   * @return true if it was pending (and now is not), false otherwise.
   */
  public boolean clear()
  {
    Thread current = Thread.currentThread();
    synchronized (this) {
      if (MemoryArea.getPendingAIE(current) != this) {
        return false;
      }
      MemoryArea.setPendingAIE(current, null);
      return true;
    }
  }
}
