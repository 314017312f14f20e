package javax.realtime;

import com.norrerel.jamaica.realtime.LowLevelRTSJ;

/**
 * This is a basic class for handling asynchronous events using a Java
 * runnable object.
 * <p>
 * This class is similar to <code>java.lang.Runnable</code>.
 * </p>
 *
 * @see RealtimeThread
 * @see Runnable
 */
public class AsyncEventHandler extends AsyncBaseEventHandler
  implements Schedulable
{

  /** Logic for the
   * <code>AsyncBaseEventHandler</code> execution.
   */
  Runnable logic;

  /**
   * Construct a new <code>AsyncBaseEventHandler</code>
   *
   * @see RealtimeThread#RealtimeThread()
   */

  public AsyncEventHandler()
  {
    this(null, null, null, null, null, false, null);
  }


  /**
   * Construct a new <code>AsyncBaseEventHandler</code>
   *
   * @see RealtimeThread#RealtimeThread(SchedulingParameters)
   */

  public AsyncEventHandler(Runnable logic)
  {
    this(null, null, null, null, null, false, logic);
  }


  /**
   * Construct a new <code>AsyncBaseEventHandler</code>
   *
   * @see RealtimeThread#RealtimeThread(SchedulingParameters, ReleaseParameters, MemoryParameters, MemoryArea, ProcessingGroupParameters)
   */
  public AsyncEventHandler(
                           SchedulingParameters parameters,
                           ReleaseParameters release,
                           MemoryParameters memory,
                           MemoryArea area,
                           ProcessingGroupParameters group,
                           Runnable logic)
  {
    this(parameters, release, memory, area,
         group, false, logic);
  }


  /**
   * Construct a new <code>AsyncBaseEventHandler</code>
   *
   * @see RealtimeThread#RealtimeThread(SchedulingParameters, ReleaseParameters, MemoryParameters, MemoryArea, ProcessingGroupParameters)
   */
  public AsyncEventHandler(boolean noheap)
  {
    this(null, null, null, null, null, noheap, null);
  }

  /**
   * Construct a new <code>AsyncBaseEventHandler</code>
   *
   * @see RealtimeThread#RealtimeThread(SchedulingParameters, ReleaseParameters, MemoryParameters, MemoryArea, ProcessingGroupParameters)
   */
  public AsyncEventHandler(boolean noheap, Runnable logic)
  {
    this(null, null, null, null, null, noheap, logic);
  }

  /**
   * Construct a new <code>AsyncBaseEventHandler</code>
   *
   * @see RealtimeThread#RealtimeThread(SchedulingParameters, ReleaseParameters, MemoryParameters, MemoryArea, ProcessingGroupParameters)
   */
  public AsyncEventHandler(
                           SchedulingParameters parameters,
                           ReleaseParameters release,
                           MemoryParameters memory,
                           MemoryArea area,
                           ProcessingGroupParameters group,
                           boolean noheap)
  {
    this(parameters, release, memory, area,
         group, noheap, null);
  }

  /**
   * Construct a new <code>AsyncBaseEventHandler</code>
   *
   * @see RealtimeThread#RealtimeThread(SchedulingParameters, ReleaseParameters, MemoryParameters, MemoryArea, ProcessingGroupParameters)
   */
  public AsyncEventHandler(
    SchedulingParameters parameters,
    ReleaseParameters release,
    MemoryParameters memory,
    MemoryArea area,
    ProcessingGroupParameters group,
    boolean noheap,
    Runnable logic)
  {
    super(parameters, release, memory, area,
          group, noheap);

    this.logic = logic;
  }

  /**
   * This method is the body of the asynchronous event. By default it
   * runs the logic given on construction, if any. Subclasses may
   * override it.
   */
  public void handleAsyncEvent()
  {
    if (logic != null) {
      logic.run();
    }
  }

  /**
   * Called by <code>AsyncBaseEventHandler</code> execution thread.
   */
  public final void run() {
    LowLevelRTSJ.setIsNoHeapThread(false);

    RealtimeThread thread = RealtimeThread.currentRealtimeThread();

    if (parameters.enteredInherited_ < parameters.inheritedAreas_.length) {

      // enter the next inherited memory area, which calls run() again
      try {
        MemoryArea ma =
          parameters.inheritedAreas_[parameters.enteredInherited_];
        parameters.enteredInherited_++;
        ma.enterInternal(this);
      } finally {
        parameters.enteredInherited_--;
      }

    } else {

      thread.activateMemoryParameters(true);
      try {
        LowLevelRTSJ.setIsNoHeapThread(MemoryArea.strictRTSJ()
                                       && thread instanceof NoHeapRealtimeThread);

        boolean go = getPendingFireCount() > 0;
        while (go) {

          parameters.checkStartRelease();
	      
          try {
            handleAsyncEvent();
          } catch (Throwable t) {
            t.printStackTrace();
          }
	      
          // Finish the current release
          synchronized (this) {
	          
            if (getPendingFireCount() == 1) {
              parameters.stopMissAndOverrunHandlers();
            } else {
              parameters.resetMissAndOverrunHandlers(getArrivalTime(1));
            }

            go = getAndDecrementPendingFireCount() > 1;
          } // synchronized (this)
	  
        } //while
      } finally {
        LowLevelRTSJ.setIsNoHeapThread(false);
      }
    }
  }
}
