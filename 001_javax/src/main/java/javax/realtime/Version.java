package javax.realtime;

/**
 * The RTSJ versions whose API this library offers. Methods introduced by a
 * version call check() of it.
 */
enum Version
{
  V1_0_2,
  V1_1;

  /** The version this library implements. */
  private static final Version IMPLEMENTED = V1_1;

  /**
   * @throws UnsupportedOperationException if this version is newer than
   *         the one implemented.
   */
  void check()
  {
    if (compareTo(IMPLEMENTED) > 0) {
      throw new UnsupportedOperationException(
        "RTSJ " + this + " is not supported (only " + IMPLEMENTED + ")");
    }
  }
}
