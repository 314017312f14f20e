/*
 * Stand-in for the Jamaica VM's com.norrerel.jamaica.lang.Wait: the VM's
 * uninterruptible blocking primitives. Written for a plain JDK from the
 * callers in 001_javax (AEHThreadPool, AsyncBaseEventHandler, CpuTime, Timer,
 * WaitFreeDequeue): an interrupt does not end the blocking call, it is kept
 * and re-asserted on the thread when the call returns.
 */
package com.norrerel.jamaica.lang;

public final class Wait {

    private Wait() {
    }

    /**
     * Object.wait() on a monitor the caller holds, returning on notify (or a
     * spurious wake-up, as Object.wait), never because of an interrupt.
     */
    public static void wait(Object o) {
        boolean interrupted = false;
        while (true) {
            try {
                o.wait();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    /** Waits until thread t has terminated. */
    public static void join(Thread t) {
        boolean interrupted = false;
        while (true) {
            try {
                t.join();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    /** Sleeps for ms milliseconds, whatever interrupts come meanwhile. */
    public static void sleep(long ms) {
        boolean interrupted = false;
        long end = System.nanoTime() + ms * 1000000L;
        long left = ms * 1000000L;
        while (left > 0) {
            try {
                Thread.sleep(left / 1000000L, (int) (left % 1000000L));
            } catch (InterruptedException e) {
                interrupted = true;
            }
            left = end - System.nanoTime();
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
