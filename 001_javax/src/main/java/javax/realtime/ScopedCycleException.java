package javax.realtime;

import java.io.Serializable;

/**
 * <p>
 * Signals that enter() has been called on a ScopedMemory in a way that
 * would form a cycle of scoped memory areas.
 * </p>
 *
 * <p>
 * Scoped cycles are not allowed.
 * </p>
 *
 @see MemoryArea#enter()
 */
public class ScopedCycleException
  extends RuntimeException
   implements Serializable
{
  private static final long serialVersionUID = 5288727367603465704L;

  /**
   * Constructor
   */
  public ScopedCycleException()
  {
  }

  /**
   * Constructor
   * @param s The detail string.
   */
  public ScopedCycleException(String s)
  {
    super(s);
  }
}
