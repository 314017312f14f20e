/*
 * Unchecked exception with an optional detail message, so callers need not declare or catch it.
 */
package javax.realtime;

import java.io.Serializable;

public class ArrivalTimeQueueOverflowException
  extends RuntimeException implements Serializable {
  
  // ---------- Constants ----------
  private static final long serialVersionUID =  7942213901049488385L;
  // ---------- Constructors ----------
  public ArrivalTimeQueueOverflowException() {
    super();
  }
  
  /**
   * The message goes unchanged to RuntimeException, which returns it from getMessage.
   */
  public ArrivalTimeQueueOverflowException( String s ) {
    super(s);
  }
  
}
