package javax.realtime;

import java.lang.reflect.Field;

/**
 * This class represents an event dispatched from the RTSJ to one or
 * more asynchronous-event-handlers.  It can be bound to POSIX
 * signals.
 *
 */
public class AsyncEvent {

  private final List handlers;
  private final List happenings;

  /**
   * Default constructor
   */
  public AsyncEvent() {
    handlers = new List();
    happenings = new List();
  }

  /**
   * Add an asynchronous-event-handler to the set of handlers
   * associated with this AsyncEvent. Once added, the handler is
   * released with each fire of the event.
   *
   * @param handler - the handler to add.
   *
   * @exception IllegalArgumentException is thrown if handler is null.
   *
   */
  public void addHandler(AsyncBaseEventHandler handler) {
    if(handler == null){
      throw new IllegalArgumentException("handler is null");
    }
    synchronized(this){
      if (handlers.add(handler)) {
        handler.incUseCount();
      }
    }
  }

  /**
   * Add an asynchronous-event-handler to the set of handlers.
   *
   * @param handler - the handler to add.
   *
   * @exception IllegalArgumentException is thrown if handler is null.
   */
  public void addHandler(AsyncEventHandler handler) {
    this.addHandler((AsyncBaseEventHandler)handler);
  }

  /**
   * Removes the given <tt>handler</tt> from the set of
   * asynchronous-event-handlers attached to this event. The handler
   * is then dereferenced by this AsyncEvent. If handler is not
   * currently attached, this method has no effect.
   *
   * @param handler - the handler to remove.
   */
  public void removeHandler(AsyncBaseEventHandler handler) {
    synchronized(this){
      if (handlers.remove(handler)) {
        handler.decUseCount();
      }
    }
  }

  /**
   * Removes the given <tt>handler</tt> from the set of
   * asynchronous-event-handlers. The handler is then dereferenced by
   * this AsyncEvent. If handler is not
   * currently attached, this method has no effect.
   *
   * @param handler - the handler to remove.
   */
  public void removeHandler(AsyncEventHandler handler) {
    this.removeHandler((AsyncBaseEventHandler)handler);
  }

  /**
   * Returns <CODE>true</CODE> if the given <CODE>handler</CODE> is
   * currently attached to this AsyncEvent.
   *
   * @param handler - the handler to query.
   *
   * @return <CODE>true</CODE> if this event can release
   * <CODE>handler</CODE>.
   */
  public boolean handledBy(AsyncBaseEventHandler handler) {
    synchronized(this){
      return handlers.contains(handler);
    }
  }

  /**
   * Returns <CODE>true</CODE> if the given <CODE>handler</CODE> is
   * currently attached to this AsyncEvent.
   *
   * @param handler - the handler to query.
   *
   * @return <CODE>true</CODE> if this event can release
   * <CODE>handler</CODE>.
   */
  public boolean handledBy(AsyncEventHandler handler) {
    return this.handledBy((AsyncBaseEventHandler)handler);
  }

  /**
   * Removes the existing set of asynchronous-event-handlers associated
   * with this AsyncEvent, and then adds the given
   * asynchronous-event-handler to the set.
   *
   * @param handler The asynchronous event handler that is to be
   * released by this event.  Null indicates no handlers.
   */
  public void setHandler(AsyncBaseEventHandler handler) {
    synchronized(this){
      handlers.startIteration();
      while (handlers.hasNext()) {
        ((AsyncBaseEventHandler)handlers.next()).decUseCount();
      }
      this.handlers.clear();
      if (handler != null) {
        addHandler(handler);
      }
    }
  }

  /**
   * Removes the existing set of asynchronous-event-handlers associated
   * with this AsyncEvent, and then adds the given
   * asynchronous-event-handler to the set.
   *
   * @param handler The asynchronous event handler that is to be
   * released by this event.  Null indicates no handlers.
   */
  public void setHandler(AsyncEventHandler handler) {
    this.setHandler((AsyncBaseEventHandler)handler);
  }

  /**
   * Creates default release parameters for this event.
   *
   * @return a new AperiodicParameters object.  */
  public ReleaseParameters createReleaseParameters() {
    return new AperiodicParameters(null, null, null, null);
  }

  /**
   * Maps a happening name ("SIG..." field of POSIXSignalHandler or a
   * numeric signal) to its signal number, or -1 if unknown.
   */
  private int getPosixSignalHandlerNumber(String happening) {
    int ix = -1;
    if (happening.startsWith("SIG")) {
      try {
        Field field = POSIXSignalHandler.class.getField(happening);
        if (field != null) {
          ix = field.getInt(field.getDeclaringClass());
        }
      } catch (NoSuchFieldException e) {
      } catch (IllegalAccessException e) {
      }
    } else {
      try {
        ix = Integer.decode(happening).intValue();
        if (!POSIXSignalHandler.isSignalDefined(ix)) {
          ix = -1;
        }
      } catch (NumberFormatException ex) {
      }
    }
    return ix;
  }

  /**
   * Associate this asynchronous-event to a happening.
   *
   * @param happening - the happening to which this event is to be
   * bound. This is implementation dependent.  The happening is
   * described by a string.
   *
   * @throws UnknownHappeningException is thrown if the event could not
   * be bound to a happening.
   */
  public void bindTo(String happening)
    throws UnknownHappeningException
  {
    if (happening == null) {
      throw new IllegalArgumentException("happening is null");
    }
    int ix = getPosixSignalHandlerNumber(happening);
    if (ix == -1) {
      throw new UnknownHappeningException(happening);
    }
    synchronized (this) {
      happenings.add(happening);
      POSIXSignalHandler.addEvent(ix, this);
      MemoryArea.getMemoryArea(this).incReferenceCount(true);
    }
  }

  /**
   * Remove this asynchronous-event's association to the given
   * happening.
   *
   * @param happening - the happening to which this event will no
   * longer be bound. See <A
   * HREF="#bindTo(java.lang.String)">bindTo(String)</A>.
   *
   * @throws UnknownHappeningException is thrown if happening could not
   * be unbound from the event.
   */
  public void unbindTo(String happening)
    throws UnknownHappeningException
  {
    if (happening == null) {
      throw new IllegalArgumentException("happening is null");
    }
    int ix = getPosixSignalHandlerNumber(happening);
    if (ix == -1) {
      throw new UnknownHappeningException(happening);
    }
    synchronized(this){
      if (!happenings.contains(happening)) {
        throw new UnknownHappeningException("Happening >>"
                                            + happening
                                            + "<< was not bound to event "
                                            + this);
      }
      happenings.remove(happening);
      POSIXSignalHandler.removeEvent(ix, this);
      MemoryArea.getMemoryArea(this).decReferenceCount(true);
    }
  }

  /**
   * Simulate the occurrence of external events or internal happenings.
   * All handlers associated with <CODE>this</CODE> are released. In the
   * case of handlers associated with aperiodic releases, the minimum
   * interarrival time of their associated event is respected. This may
   * cause the event to be ignored by a particular handler.
   *
   * @throws MITViolationException Thrown when the fire method is
   * invoked before the minimum interarrival time of any associated
   * aperiodic handler has elapsed.
   *
   * @throws ArrivalTimeQueueOverflowException
   */
  public void fire() 
    throws MITViolationException, ArrivalTimeQueueOverflowException
  {

    /*
     * Using the synchronize construct is probably too restrictive. It
     * does not allow to have two threads to fire their own event
     * independently of each other, although this should be safe in
     * many situations.  On the other hand, waiting for this lock is
     * priority inverting.
     */
    synchronized(this){
      MITViolationException mit = null;
      ArrivalTimeQueueOverflowException ovf = null;

      handlers.startIteration();

      while (handlers.hasNext()) {
        AsyncBaseEventHandler h = (AsyncBaseEventHandler)handlers.next();
      
        try {
          h.release();
        } catch (MITViolationException e) {
          if (mit == null)
            mit = e;
        } catch (ArrivalTimeQueueOverflowException e) {
          if (ovf == null)
            ovf = e;
        }
      }

      if (mit != null)
        throw mit;
      if (ovf != null)
        throw ovf;
    }
  }
}
