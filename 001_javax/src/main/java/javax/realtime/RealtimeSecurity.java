package javax.realtime;

/**
 * The security checks of realtime operations. If a java.lang.SecurityManager
 * is installed, each check asks it for a RuntimePermission named after the
 * operation ("javax.realtime.setScheduler", ...); without one every
 * operation is allowed.
 */
public class RealtimeSecurity
{
  public RealtimeSecurity()
  {
  }

  private static void check(String operation)
  {
    @SuppressWarnings("removal")
    SecurityManager sm = System.getSecurityManager();
    if (sm != null) {
      sm.checkPermission(new RuntimePermission("javax.realtime." + operation));
    }
  }

  /**
   * @throws SecurityException if access to physical memory base..base+size
   *         is denied.
   */
  public void checkAccessPhysicalRange(long base, long size)
  {
    check("accessPhysical");
  }

  /** @throws SecurityException if changing schedulers is denied. */
  public void checkSetScheduler()
  {
    check("setScheduler");
  }

  /** @throws SecurityException if changing an event handler's daemon flag is denied. */
  void checkAEHSetDaemon()
  {
    check("setDaemon");
  }
}
