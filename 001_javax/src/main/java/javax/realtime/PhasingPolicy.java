package javax.realtime;

/**
 * What a periodic realtime thread does when it is started after its
 * absolute start time has passed.
 */
public enum PhasingPolicy
{
  /** Release at once, then periodically from that release. */
  ADJUST_IMMEDIATE,
  /** First release at the first period boundary after now. */
  ADJUST_FORWARD,
  /** Release at once, at the last period boundary before now. */
  ADJUST_BACKWARD,
  /** Keep the phase: refuse to start late (IllegalArgumentException). */
  STRICT_PHASING;
}
