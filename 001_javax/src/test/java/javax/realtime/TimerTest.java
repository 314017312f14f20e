/*
 * Drives one-shot and periodic timers against a handler whose semaphore gains one permit per
 * release, then checks release counts and gaps in time. Waiting for n releases consumes those
 * permits. After each wait, the test either sleeps and checks that no more permits arrive, or
 * drains any that were in flight and then checks. Each test destroys its timer at the end.
 */
package javax.realtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Timers on the VM stand-in: one-shot, periodic, disable/enable, reschedule. */
public class TimerTest {

    /** A handler that counts its releases. */
    static class Counter extends AsyncEventHandler {
        final Semaphore fired = new Semaphore(0);

        public void handleAsyncEvent() {
            fired.release();
        }

        /**
         * Waits up to 10 s for n permits and takes all of them at once; on timeout it returns
         * false and takes none.
         */
        boolean await(int n) throws InterruptedException {
            return fired.tryAcquire(n, 10, TimeUnit.SECONDS);
        }
    }

    @Test(timeout = 20000)
    public void oneShotTimerFiresOnceAtItsTime() throws Exception {
        Counter h = new Counter();
        long t0 = System.nanoTime();
        OneShotTimer t = new OneShotTimer(new RelativeTime(100, 0), h);
        t.start();
        assertTrue(h.await(1));
        // t0 is read before the timer is even built, so the 100 ms gap is a lower bound on the
        // delay.
        assertTrue(System.nanoTime() - t0 >= 100000000L);
        // Since await consumed the single permit, 300 ms with no new permit shows the timer fired
        // only once.
        Thread.sleep(300);
        assertEquals(0, h.fired.availablePermits());
        assertFalse(t.isRunning());
        t.destroy();
    }

    @Test(timeout = 20000)
    public void periodicTimerFiresWhileEnabledUntilStopped() throws Exception {
        Counter h = new Counter();
        PeriodicTimer t = new PeriodicTimer(new RelativeTime(10, 0), new RelativeTime(10, 0), h);
        // start(true) starts the timer disabled, so no permit appears during the first 100 ms.
        t.start(true);
        assertFalse(t.isRunning());
        Thread.sleep(100);
        assertEquals(0, h.fired.availablePermits());
        t.enable();
        assertTrue(h.await(3));
        // A release can still be under way after disable, so the test waits 200 ms and drains, and
        // only then expects 100 ms with no permits.
        t.disable();
        Thread.sleep(200);
        h.fired.drainPermits();
        Thread.sleep(100);
        assertEquals(0, h.fired.availablePermits());
        t.enable();
        assertTrue(h.await(2));
        // stop returns true for a running timer; the same wait, drain and check follows.
        assertTrue(t.stop());
        Thread.sleep(200);
        h.fired.drainPermits();
        Thread.sleep(100);
        assertEquals(0, h.fired.availablePermits());
        t.destroy();
    }

    @Test(timeout = 20000)
    public void rescheduleMovesAnActiveTimer() throws Exception {
        Counter h = new Counter();
        OneShotTimer t = new OneShotTimer(new RelativeTime(60000, 0), h);
        t.start();
        // Moving a 60 s timer to 50 ms shows that the new time replaces the old one, well inside
        // the test's 20 s timeout.
        t.reschedule(new RelativeTime(50, 0));
        assertTrue(h.await(1));
        t.destroy();
    }

    @Test(timeout = 20000)
    public void rescheduleToAPastTimeFiresOnceNow() throws Exception {
        Counter h = new Counter();
        PeriodicTimer t = new PeriodicTimer(new RelativeTime(60000, 0), new RelativeTime(10000, 0), h);
        t.start();
        // Going 25 s back with a 10 s period covers two whole periods before now, yet the timer
        // must fire only once.
        t.reschedule(Clock.getRealtimeClock().getTime().subtract(new RelativeTime(25000, 0)));
        assertTrue(h.await(1));
        Thread.sleep(300);
        assertEquals(0, h.fired.availablePermits()); // no catch-up of the periods before now
        t.destroy();
    }
}
