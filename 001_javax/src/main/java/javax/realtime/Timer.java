/*
 * Runs timers by keeping each started timer in a wait thread's queue, sorted by the absolute time
 * it next expires, and firing it from that thread when the realtime clock reaches that time.
 * Timers in heap or immortal memory share one lazily created wait thread; any other timer gets its
 * own, which destroy ends. Each timer's lock is its wait thread object, so timer state and queue
 * links change under one monitor. start, reschedule and stop move a timer into and out of the
 * queue; fireIt then fires the event and either stops the timer or leaves the next expiry to
 * PeriodicTimer.checkPeriodic.
 */
package javax.realtime;

import com.norrerel.jamaica.lang.Wait;
import com.norrerel.jamaica.realtime.LowLevelRTSJ;

/**
 * This class is a base class for real-time timers of various kinds.
 */
public abstract class Timer extends AsyncEvent
{
    /**
     * static lock
     */
    private static Object init_lock=new Object();

    /**
     * Reused for every start and reschedule rather than replaced, so getFireTime copies it out
     * instead of handing it back.
     */
    AbsoluteTime fireAt=new AbsoluteTime();
    //the absolute time when this objects fire()s next
    
    boolean fired_or_skipped_in_current_activation;
    
    /**
     * Buffer that the clock writes the current time into; it becomes the reference point for
     * computing fireAt.
     */
    AbsoluteTime startTime=new AbsoluteTime();
    // used to return the start time.

    AbsoluteTime nextTargetTime;
    //the absolute time specified in the last reschedule 
    //call

    RelativeTime nextDurationTime;
    //the relative time specified in the last reschedule call

    boolean isEnabled, isActive, isDestroyed;
    //Destroyed timers cannot be destroyed again

    boolean isAbsolute;
    //whether to use nextTargetTime or nextDurationTime for the
    //expiry
    
    boolean last_rescheduled_with_AbsoluteTime;
    //nextTargetTime corresponds to last reschedule comman (as
    //opposed to nextDurationTime)
    
    Clock clock_;
    //clock to work on for waking up
    
    static WaitThread staticWaitThread=null;

    /**
     * The wait thread whose queue this timer is placed in; fixed by the constructor.
     */
    WaitThread waitThread() 
    { 
        return waitThread; 
    }

    private WaitThread waitThread=null;
    
    /**
     * lock for fields in this timer and protects the waitThread
     * against changes.
     */
    Object lock; 
    
    /**
     * Links in the wait thread's sorted list; both are null while the timer is not queued.
     */
    Timer next, prev;
    //for the usage in thread
    WaitThread added;

    final boolean isPeriodic;

    protected Timer(HighResolutionTime time,
            Clock clock,
            AsyncBaseEventHandler hand)
    {
        MemoryArea mem=MemoryArea.getMemoryArea(this);
        // Heap and immortal timers can share one long-lived thread; a timer in any other area gets
        // a thread of its own.
        if(mem==HeapMemory.instance() || mem==ImmortalMemory.instance()) {
            // The lock keeps two racing constructors from each creating a shared thread.
            synchronized(init_lock) {
                //avoid two concurrent instances of this block.
                if(staticWaitThread==null) {
                    staticWaitThread=new WaitThread();
                }
            }
            waitThread=staticWaitThread;
        } 
        else {
            waitThread=new WaitThread();
        }
        // Every timer sharing a wait thread shares this monitor, so all of them and the queue are
        // serialized by it.
        lock=waitThread; // Timers from the heap are using the same 
                         // lock, only one thread for waiting on.
        next=null;
        prev=null;
        added=null;
        // Lets fireIt choose between stopping and calling checkPeriodic without repeated
        // instanceof tests.
        isPeriodic=this instanceof PeriodicTimer;
        if(clock==null) {
            clock=Clock.getRealtimeClock();
        }
        // A null time becomes a zero RelativeTime, so the timer expires as soon as it is started.
        if(time==null) {
            time=new RelativeTime();
        }
        else if(time.isNegativeRelativeTime()) {
            throw new IllegalArgumentException(
                    "time argument must not be a "+
                    "negative RelativeTime: "+time);
        }
        clock_=clock;
        isEnabled=true;
        isActive=false;
        isDestroyed=false;
        isAbsolute=time instanceof AbsoluteTime;
        // The given time is only stored here; fireAt is not computed until start.
        if(isAbsolute) {
            nextTargetTime=(AbsoluteTime)time;
            last_rescheduled_with_AbsoluteTime=true;
        }
        else if(time instanceof RelativeTime) {
            nextDurationTime=(RelativeTime)time;
            last_rescheduled_with_AbsoluteTime=false;
        }
        else {
            throw new InternalError("time must be AbsoluteTime"+
                    " or RelativeTime");
        }
        setHandler(hand);
    }

    public boolean isRunning()
    {
        synchronized(lock) {
            if(isDestroyed) {
                throw new IllegalStateException(
                        "Timer is already destroyed");
            }
            return isActive && isEnabled;
        }
    }

    public void start()
    {
        start(false);
    }

    public void start(boolean startDisabled)
    {
        synchronized(lock) {
            if(isDestroyed) {
                throw new IllegalStateException(
                        "Timer is already destroyed");
            }
            if(isActive) {
                throw new IllegalStateException(
                        "Timer is already active");
            }
            // A timer still queued from an earlier activation is taken out first, because add
            // rejects a timer that is already queued.
            if(added==waitThread()) {
                waitThread().remove(this);
            }
            clock_.getTime(startTime);
            // A target already in the past is clamped to now, so it fires at once. For a relative
            // time, with now at 1000 ms and a duration of 50 ms, fireAt becomes 1050 ms.
            if(last_rescheduled_with_AbsoluteTime) {
                fireAt.set(nextTargetTime.compareTo(startTime)<0 
                        ? startTime : nextTargetTime);
                isAbsolute=true;
            }
            else {
                fireAt.set(startTime);
                fireAt.add(nextDurationTime,fireAt);
                isAbsolute=false;
            }
            isActive=true;
            // A timer started disabled is still queued and its expiry still passes; fireIt only
            // skips the event release.
            isEnabled=!startDisabled;
            fired_or_skipped_in_current_activation=false;
            waitThread().add(this);
        }        
    }

    public boolean stop()
    {
        synchronized(lock) {
            boolean res=false;
            if(isDestroyed) {
                throw new IllegalStateException(
                        "Timer is already destroyed");
            }

            // Returns true only when this call actually stopped an active timer; a second stop
            // returns false.
            if(isActive) {
                isActive=false;
                isEnabled=false;
                res=true;
                if(added!=null) {
                    added.remove(this);
                }
            }
            return res;
        }
    }

    /**
     * Create a ReleaseParameters object for the timer.
     * @return a ReleaseParameters object.
     */
    public ReleaseParameters createReleaseParameters()
    {
        synchronized(lock) {
            if(isDestroyed) {
                throw new IllegalStateException(
                        "Timer is already destroyed");
            }
            return new AperiodicParameters(null,null,null,null);
        }
    }

    public void enable()
    {
        synchronized(lock) {
            if(isDestroyed) {
                throw new IllegalStateException(
                        "Timer is already destroyed");
            }

            if(isActive && !isEnabled) {
                isEnabled=true;
            }
        }
    }

    public void disable()
    {

        synchronized(lock) {
            if(isDestroyed) {
                throw new IllegalStateException("Timer is already destroyed");
            }

            if(isActive && isEnabled) {
                isEnabled=false;
            }
        }
    }

    /**
     * The join comes after the synchronized block: the wait thread takes the same monitor in its
     * run loop, so holding it here would block the thread being waited for.
     */
    public void destroy()
    { //Take care not to run into a Deadlock
        synchronized(lock) {
            if(isDestroyed) {
                throw new IllegalStateException("Timer is already destroyed");
            }
            isDestroyed=true;
            isActive=false;
            isEnabled=false;
          }
         // The shared wait thread is never stopped, because other timers may still be queued on
         // it.
         if (waitThread != staticWaitThread){ 
             // a timer with its own wait thread ends that thread
             waitThread.stopThread();
             Wait.join(waitThread);// wait until it has terminated
         }
    }
    
    public void fire() throws UnsupportedOperationException
    {
        // Expiries reach the handlers only through fireIt, which calls the inherited fire
        // directly.
        throw new UnsupportedOperationException ("User call to javax.realtime.Timer.fire()");
    }
        
    public Clock getClock()
    {
        synchronized(lock) {
            if(isDestroyed) {
                throw new IllegalStateException(
                        "Timer is already destroyed");
            }
            return clock_;
        }
    }

    /**
     * @see getFireTime(AbsoluteTime)
     */
    public AbsoluteTime getFireTime()
    {
        return getFireTime((AbsoluteTime)null);
    }

    /**
     * Get the next fire time.
     *
     */
    public AbsoluteTime getFireTime(AbsoluteTime dest)
    {
        synchronized(lock) {
            if(isDestroyed) {
                throw new IllegalStateException(
                   "Timer has already been destroyed");
            }
            if(!isActive) {
                throw new IllegalStateException();
            }
            
            // With a null destination a new object is returned; otherwise dest takes both the fire
            // time and the timer's clock.
            if(dest==null) {
                return new AbsoluteTime(fireAt,clock_);
            }
            dest.setClock(clock_);
            dest.set(fireAt);
            return dest;
        }
    }
    
    public void reschedule(HighResolutionTime time)
    {
        synchronized(lock) {
            if(isDestroyed) {
                throw new IllegalStateException(
                        "Timer is already destroyed");
            }

            if(time==null) { // No change
                return;
            }

            // Not running: the time is only stored and start turns it into fireAt.
            if(!isActive) { // used when the timer is started next
                isAbsolute=time instanceof AbsoluteTime;
                if(isAbsolute) {
                    nextTargetTime=(AbsoluteTime)time;
                    last_rescheduled_with_AbsoluteTime=true;
                }
                else if(time instanceof RelativeTime) {
                    nextDurationTime=(RelativeTime)time;
                    last_rescheduled_with_AbsoluteTime=false;
                }
                else {
                    throw new InternalError("time must be AbsoluteTime"+
                            " or RelativeTime");
                }
            }
            else if(!fired_or_skipped_in_current_activation) {
                // the active timer has not fired yet: move it in the
                // wait thread's queue
                waitThread().remove(this);
                // Active and not yet expired: fireAt is recomputed from the current time exactly
                // as start does, and the timer is requeued at its new position.
                clock_.getTime(startTime); // a new reference
                if(time instanceof AbsoluteTime) {
                    if(((AbsoluteTime)time).compareTo(startTime)<0) {
                        fireAt.set(startTime);
                    }
                    else {
                        fireAt.set(time);
                    }
                    isAbsolute=true;
                }
                else {                    
                    fireAt.set(startTime);
                    fireAt.add((RelativeTime)time,fireAt);
                    isAbsolute=false;
                }
                waitThread().add(this);
            }
            else {
                // shall only change the fields such that there is no 
                // missed real-time clock expiry
                if(time instanceof AbsoluteTime) {
                    // Already expired in this activation: only the stored values change, so the
                    // expiry being handled is not lost.
                    nextTargetTime=(AbsoluteTime)time;
                    last_rescheduled_with_AbsoluteTime=true;
                }
                else if(time instanceof RelativeTime) {
                    nextDurationTime=(RelativeTime)time;
                    last_rescheduled_with_AbsoluteTime=false;
                }
                else {
                    throw new InternalError("time must be AbsoluteTime"+
                            " or RelativeTime");
                }
            }
        }
    }

    /**
     * This method should only be called from the waitThread.
     */
    void fireIt()
    {
        synchronized(lock)
        {
            //user destroy() and stop() happens atomic wrt. the tests
            if(isActive) {
                // Marks the activation so a later reschedule stores the time instead of moving
                // fireAt.
                fired_or_skipped_in_current_activation=true;
                // A disabled timer still uses up its expiry here but releases no event.
                if(isEnabled) {
                    super.fire();
                }
                // A one-shot timer, or a periodic one with a zero interval, stops after one
                // expiry.
                if(!isPeriodic || !period().isGreaterZero()) {
                    stop();
                } else { // next expiry is set by checkPeriodic()
                    ((PeriodicTimer)this).checkPeriodic();
                }
            }
        }
    }

    RelativeTime period()
    {
        return ((PeriodicTimer)this).getInterval();
    }

    // This thread keeps the managed timers sorted by their fire times,
    // waits for the earliest one to expire and fires it.
    class WaitThread extends RealtimeThread
    {
        public WaitThread()
        {
            super(SystemPriority.instance,
                    new AperiodicParameters(null,null,null,null),
                    null,null,null,null);
            wantExit=false;
            setName("TimerThread");
            setDaemon(true);
            lock=this;
            start();
        }
        
        Timer waitingTimers = null;

        /**
         * Inserts after every entry whose fireAt is strictly earlier, so timers with equal fire
         * times stay in insertion order; with queued times 10, 20, 20, a new 20 lands after both
         * 20s.
         */
        void add(Timer toAdd)
        {
            synchronized(lock) {
                if(toAdd.added!=null) 
                {
                    throw new InternalError();
                }
                // insert the timer at the proper place
                Timer last = null, curr = waitingTimers;
                while(curr!=null && 
                        curr.fireAt.compareTo(toAdd.fireAt)<0) {
                    last = curr;
                    curr = last.next;
                }
                toAdd.next = curr;
                if(curr!=null) {
                    curr.prev=toAdd;
                }
                toAdd.prev = last;
                if(last!=null) {
                    last.next=toAdd;
                }
                else {
                    waitingTimers=toAdd;
                }
                toAdd.added = this;
                // Wakes the run loop so it reconsiders the head, which may now be this earlier
                // timer.
                lock.notify();
            }
        }

        void remove(Timer timer)
        {
            synchronized(lock) {
                // A timer may only be removed from the thread that queued it; anything else is an
                // internal error.
                if(timer.added!=this) {
                    throw new InternalError();
                }
                timer.added = null;
                Timer next=timer.next;
                Timer prev=timer.prev;
                if(timer.next!=null) {
                    next.prev=prev;
                    timer.next=null;
                }
                if(prev!=null) {
                    prev.next=next;
                    timer.prev=null;
                }
                else {
                    // Removing the head makes its successor the earliest timer.
                    waitingTimers=next;
                }
            }          
        }

        private boolean wantExit;

        /**
         * Sets the flag and wakes the loop; the thread ends after its current iteration, when the
         * loop condition is checked.
         */
        public void stopThread() {
            synchronized(lock) {
                wantExit=true;
                lock.notify();
            }
        }
        
        private AbsoluteTime now=new AbsoluteTime();
        
        private RealtimeThread.WaitFunction wait = new RealtimeThread.WaitFunction() {
            public boolean waiting()
             throws InterruptedException
          {          
              // Waits on the lock with the head's fire time as the deadline, so a notify from add
              // or remove wakes it early.
              return LowLevelRTSJ.waitFor(lock,Clock.getRealtimeClock(),
                      waitingTimers.fireAt);
          }
        };

        public void run()
        {
            do {
                synchronized(lock) {
                    // Only a non-empty queue has a head whose fireAt can serve as a deadline.
                    if(waitingTimers==null) {
                        Wait.wait(lock);
                    }
                    else {
                        RealtimeThread.currentRealtimeThread().waitForNotInterruptible(wait);
                    }
                    // The queue is read again after waking because it may have changed or emptied
                    // meanwhile; continue jumps to the exit check.
                    Timer next=waitingTimers;
                    if(next==null) {
                        continue;
                    }
                    Clock.getRealtimeClock().getTime(now);
                    // An early wakeup finds the head not yet due and simply waits again.
                    if(next.fireAt.compareTo(now)<=0) {
                        //timer expired, FIRE EVENT
                        remove(next);//remove() also uses the 'lock'
                        synchronized(next.lock) {
                            // Checked again under the timer's lock because stop or destroy may
                            // have run after the timer was dequeued.
                            if(next.isActive) {
                                next.fireIt();
                            }
                        }
                    }
                }
            } while(!wantExit);
        }
    }
}
