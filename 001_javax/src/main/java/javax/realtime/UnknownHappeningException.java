package javax.realtime;

import java.io.Serializable;

/**
 * Runtime exception thrown on failure to find a happening.
 */
public class UnknownHappeningException extends RuntimeException implements Serializable
{

  /**
   * Constructs a UnknownHappeningException.
   */
  public UnknownHappeningException()
  {
    super();
  }

  /**
   * Constructs a UnknownHappeningException with the specified detail
   * message.
   *
   * @param description - the detailed message
   */
  public UnknownHappeningException(String description)
  {
    super(description);
  }

  /*
   * Fields
   */
  private static final long serialVersionUID=-1621522104384351317L;

}
