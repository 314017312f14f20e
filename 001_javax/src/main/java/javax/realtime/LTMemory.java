package javax.realtime;

/**
 * Scoped memory with allocation time linear in the object size: its whole
 * maximum size is reserved when it is created.
 */
public class LTMemory extends ScopedMemory
{
  public LTMemory(long size)
  {
    this(size, size, null);
  }

  public LTMemory(long size, Runnable logic)
  {
    this(size, size, logic);
  }

  public LTMemory(long initial, long maximum)
  {
    this(initial, maximum, null);
  }

  /**
   * @param initial bytes that allocate in linear time.
   * @param maximum bytes the scope may ever hold.
   * @param logic run by enter(), or null.
   * @throws IllegalArgumentException if a size is negative or initial is
   *         greater than maximum.
   */
  public LTMemory(long initial, long maximum, Runnable logic)
  {
    super(checkSize(initial, maximum), logic);
  }

  public LTMemory(SizeEstimator size)
  {
    this(getEstimate(size), getEstimate(size), null);
  }

  public LTMemory(SizeEstimator initial, SizeEstimator maximum)
  {
    this(getEstimate(initial), getEstimate(maximum), null);
  }

  public LTMemory(SizeEstimator initial, SizeEstimator maximum, Runnable logic)
  {
    this(getEstimate(initial), getEstimate(maximum), logic);
  }

  /**
   * Checks initial and maximum scope sizes and returns the number of bytes
   * to reserve (the maximum).
   *
   * @throws IllegalArgumentException if a size is negative or initial is
   *         greater than maximum.
   */
  static long checkSize(long initial, long maximum)
  {
    if (initial < 0 || maximum < 0 || initial > maximum) {
      throw new IllegalArgumentException(
        "illegal scope sizes: initial " + initial + ", maximum " + maximum);
    }
    return maximum;
  }

  public String toString()
  {
    return "(LTMemory) " + super.toString();
  }
}
