/*
 * Each wait, sleep and join first clears and remembers the caller's interrupt flag, retries after
 * every InterruptedException, passes each one to one static handler shared by all threads, and
 * sets the flag again on return if it was set before or during the call. The default handler does
 * nothing; an Error it throws leaves the call at once without restoring the flag.
 */
package com.norrerel.util;

/**
 *  Threads is a helper class that encapsulates purely defensive code
 *  patterns.  Its methods retry after interrupts, restore the interrupt
 *  status afterwards and tolerate security exceptions and error objects
 *  when checking it.
 */
public class Threads
{
    /** Handler called for every InterruptedException caught while
     * waiting, sleeping or joining.
     */
    public interface InterruptHandler
    {
        public void handle(InterruptedException e) throws Error;
    }

    private static InterruptHandler _interruptHandler_;
    static {
        setInterruptHandler(new InterruptHandler() {
                public void handle(InterruptedException e)
                {
                }
            });
    };

    public static void setInterruptHandler(InterruptHandler ih)
    {
        _interruptHandler_ = ih;
    }

    public static void wait(Object o, long timeout, int nanos)
    {
        boolean interrupt = false;
        boolean done = false;
        
        try {
            // Clearing the flag first keeps wait from throwing at once.
            interrupt = Thread.interrupted();
        } catch (SecurityException ex) {
            // pass
        } catch (Error ex) {
            // pass
        }
        // Zero timeout and nanos means wait without limit, so no start time is needed.
        long   t0 = timeout == 0L && nanos == 0 ? 0L : System.currentTimeMillis();
        
        while (!done) {
            try {
                // The caller must hold o's monitor, as Object.wait requires.
                o.wait(timeout, nanos);
                done = true;
            } catch (InterruptedException e) {
                _interruptHandler_.handle(e);
                interrupt = true;
                // Subtracts the elapsed time and waits again for the rest; e.g. timeout 100 with
                // an interrupt after 30 ms waits 70 more. Ends when the rest is negative, or zero
                // with no nanos, since that would mean waiting forever.
                if (timeout != 0L || nanos != 0) {
                    long t1 = System.currentTimeMillis();
                    
                    timeout -= t1 - t0;
                    t0 = t1;
                    if (timeout < 0L || (timeout == 0L && nanos == 0)) {
                        done = true;
                    }
                }
            }
        }
        if (interrupt) {
            Thread.currentThread().interrupt();
        }
    }
    
    public static void wait(Object o, long timeout)
    {
        wait(o, timeout, 0);
    }

    public static void wait(Object o)
    {
        wait(o, 0L);
    }

    public static void sleep(long timeout, int nanos)
    {
        boolean interrupt = false;

        // Zero time returns at once and leaves the interrupt flag untouched.
        if (timeout != 0L || nanos != 0) {
            try {
                interrupt = Thread.interrupted();
            } catch (SecurityException ex) {
                // pass
            } catch (Error ex) {
                // pass
            }
            long t0 = System.currentTimeMillis();

            do {
                try {
                    Thread.sleep(timeout, nanos);
                    // -1 ends the loop; a remainder of exactly 0 still sleeps again for the nanos.
                    timeout = -1L;
                } catch (InterruptedException e) {
                    _interruptHandler_.handle(e);
                    interrupt = true;
                    long t1 = System.currentTimeMillis();

                    timeout -= t1 - t0;
                    t0 = t1;
                }
            } while (timeout >= 0L);

            if (interrupt) {
                Thread.currentThread().interrupt();
            }
        }
    }
    
    public static void sleep(long timeout)
    {
        sleep(timeout,  0);
    }

    public static void join(Thread thread)
    {
        boolean interrupt = false;
        boolean done = false;
        
        try {
            interrupt = Thread.interrupted();
        } catch (SecurityException ex) {
            // pass
        } catch (Error ex) {
            // pass
        }
        
        // No time limit here, so join is repeated after each interrupt until the thread ends.
        while (!done) {
            try {
                thread.join();
                done = true;
            } catch (InterruptedException e) {
                _interruptHandler_.handle(e);
                interrupt = true;
            }
        }
        if (interrupt) {
            Thread.currentThread().interrupt();
        }
    }
}
