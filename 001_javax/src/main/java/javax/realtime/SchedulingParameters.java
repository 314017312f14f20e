package javax.realtime;

/**
 *  A parameters class for specifying the parameters that control how an 
 *  schedulable object is scheduled by the scheduler to which it belongs. 
 *<p>
 *  This is an abstract class, it may be subclassed to support the particular
 *  needs of various scheduling algorithms.
 *</p>
 */
public abstract class SchedulingParameters implements Cloneable
{
  /**
   * Constructs a SchedulingParameters object.  Since this class is abstract,
   * it is used only by subclasses that must call it explicitly.
   */
  protected SchedulingParameters()
  {
  }

  /**
   * The set of schedulable objects linked to these scheduling parameters.
   */
  Schedulables schedulables = new Schedulables();

  public Object clone()
  {
    SchedulingParameters result;
    try
    {
      result = (SchedulingParameters) super.clone();
    }
    catch(java.lang.CloneNotSupportedException e)
    {
      InternalError error = new InternalError(
               "CloneNotSupportedException cannot be thrown since this implements Cloneable"
      );
      error.initCause(e);
      throw error;
    }

    // the clone is not linked to any schedulable object
    result.schedulables = new Schedulables();
    
    return result;
  }
}
