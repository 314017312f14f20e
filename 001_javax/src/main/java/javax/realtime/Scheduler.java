package javax.realtime;

/**
 *<p>
 * An RTSJ scheduler. A scheduler determines by its policy the allocation
 * of the CPU to schedulable objects and keeps track of the feasibility of
 * the schedulable objects it knows.
 *</p>
 @see PriorityScheduler
 */
public abstract class Scheduler
{
  /**
   * The empty constructor; provided for subclasses.
   */
  protected Scheduler()
  {
    
  }

  /**
   * Associates the given schedulable object with this scheduler and
   * determines whether the schedulable objects currently known by this 
   * scheduler could be feasibly scheduled if the given obj were to be added.
   * 
   * @param schedulable the schedulable object.
   *
   * @return true if the complete set of schedulable objects still scheduled
   * is feasible, and otherwise false.
   */
  protected abstract boolean 
    addToFeasibility(Schedulable schedulable);

  /**                                              
   * Similar to addToFeasibility() except, that the schedulable object is
   * removed from the feasibility analysis of the scheduler.
   *
   * @param schedulable the schedulable object.
   * @return true if the complete set of schedulable objects still scheduled 
   * by the scheduler is feasible, and otherwise false.
   * @see Schedulable
   * @see #addToFeasibility
   */
  protected abstract boolean 
    removeFromFeasibility(Schedulable schedulable);
  
    /**
     * Returns the name of the policy used to determine which active
     * schedulable object obtains control of the active processor.
     * @return a string containing the name of the scheduling policy.
     */
    public abstract String getPolicyName();
    

  /**
   *
   * For internal use; tests whether the set of currently known scheduled 
   * schedulable objects is feasible.
   *
   * @return true if the complete set of schedulable objects is feasible;
   * otherwise false.
   */
  public abstract boolean isFeasible();

  private static Scheduler defaultScheduler = null;
  
  /**
   * Returns the default scheduler of the RTSJ environment.
   * @return the default scheduler
   */
  public static Scheduler getDefaultScheduler()
  {
    if (defaultScheduler == null)
      defaultScheduler = PriorityScheduler.instance();
    return defaultScheduler;
  }

  /**
   * Sets the default scheduler of the RTSJ environment. A null argument
   * is ignored.
   * @param scheduler the new default scheduler.
   */
  public static void setDefaultScheduler(Scheduler scheduler)
  {
    if (scheduler != null)
      defaultScheduler = scheduler;
  }

  /**
   * Sets the given <code>release</code> and <code>memory</code> 
   * parameters of the schedulable object if and only if setting these new
   * values allows the scheduler to maintain the feasibility of the current
   * set of schedulable objects that this scheduler monitors.
   *
   * @param o  
   *         The schedulable object whose parameters are to be updated.
   * @param re 
   *         The new release parameters.
   * @param me 
   *         The new memory parameters.
   * @return 
   *         <code>true</code> if the new parameters were set without 
   *         sacrificing feasibility; <code>false</code> otherwise.
  **/
  public abstract boolean setIfFeasible (Schedulable o, ReleaseParameters re,
                                         MemoryParameters me);
  
  /**
   * Execute the same steps as in 
   * {@link #setIfFeasible(Schedulable, ReleaseParameters, MemoryParameters)},
   * but including the {@link ProcessingGroupParameters}.
  **/
  public abstract boolean setIfFeasible(Schedulable o, ReleaseParameters re,
                                        MemoryParameters me,
                                        ProcessingGroupParameters pg);
  
  /**
   * Execute the same steps as in {@link
   * #setIfFeasible(Schedulable, ReleaseParameters, MemoryParameters)}, but
   * for the complete set of parameters, including
   * {@link SchedulingParameters}
   * <P>Note that the set of accepted parameters may only form a subset of
   * the set of fundamentally possible parameters depending on the
   * underlying implementation.
   * @param o the schedulable object the parameters of which should be 
   *        changed.
   * @param sp the SchedulingParameters to use.
   * @param re the ReleaseParameters to use by the Scheduler instance.
   * @param me the MemoryParameters to use by the Scheduler instance.
   * @param pg the ProcessingGroupParameters to use by the Scheduler instance.
   * @exception IllegalArgumentException if the supplied scheduling
   *            parameters cannot be used by this scheduler.
   * @exception IllegalAssignmentError if a parameters object cannot be
   *            assigned to the schedulable object.
   * @exception IllegalThreadStateException if the thread state does not
   *            allow the change of the parameters.
   */
  public abstract boolean setIfFeasible (Schedulable o, SchedulingParameters sp, 
					  ReleaseParameters re,
					  MemoryParameters me,
                                         ProcessingGroupParameters pg)
                                          throws IllegalArgumentException,
					         IllegalAssignmentError,
					         IllegalThreadStateException;
    
  /**
   * Fires the given schedulable object.
   * @param o the schedulable object to fire.
   * @exception UnsupportedOperationException - if this scheduler does not implement this method.
   */
  public abstract void fireSchedulable(Schedulable o) 
    throws UnsupportedOperationException;
}
