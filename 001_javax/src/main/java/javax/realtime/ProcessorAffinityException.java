package javax.realtime;

/**
 * An exception to indicate errors dealing with processor affinity.
 */
public class ProcessorAffinityException extends Exception {
  /** Constructs an ProcessorAffinityException.
   */
  public ProcessorAffinityException() {
  }
  
  /** Constructs an ProcessorAffinityException, with description.
   * @param description A String that describes the exceptional situation.
   */
  public ProcessorAffinityException( String description ) {
    super( description );
  }
}
