/*
 * Tests miss and overrun handlers. A periodic realtime thread spins past its 5 ms cost and 30 ms
 * deadline in its first period, so both handlers must be released. A processing group's miss
 * handler can be cleared to null and the group changed afterwards. Handler releases reach the test
 * through latches awaited with timeouts.
 */
package javax.realtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Deadline-miss and cost-overrun handlers on the VM stand-in. */
public class MissAndOverrunTest {

    @SuppressWarnings("deprecation")
    @Test(timeout = 20000)
    public void handlersAreReleasedWhenAReleaseRunsTooLong() throws Exception {
        final CountDownLatch missed = new CountDownLatch(1), overran = new CountDownLatch(1);
        AsyncEventHandler miss = new AsyncEventHandler(() -> missed.countDown());
        AsyncEventHandler overrun = new AsyncEventHandler(() -> overran.countDown());
        // The arguments are start, period, cost, deadline, overrun handler and miss handler: a 100
        // ms period, 5 ms cost and 30 ms deadline.
        PeriodicParameters p = new PeriodicParameters(null, new RelativeTime(100, 0),
            new RelativeTime(5, 0), new RelativeTime(30, 0), overrun, miss);
        RealtimeThread t = new RealtimeThread(null, p) {
            public void run() {
                // Waits for the start of the first release before spinning.
                RealtimeThread.waitForNextPeriod();
                long end = System.nanoTime() + 5000000000L; // busy: past cost and deadline
                // The thread spins until both handlers have run or 5 s have passed, whichever
                // comes first; busy-waiting uses CPU time, which a sleep would not, so the cost
                // can overrun.
                while (System.nanoTime() < end && (missed.getCount() > 0 || overran.getCount() > 0)) {
                    Thread.onSpinWait();
                }
            }
        };
        t.start();
        assertTrue("deadline miss", missed.await(10, TimeUnit.SECONDS));
        assertTrue("cost overrun", overran.await(10, TimeUnit.SECONDS));
        t.join(10000);
    }

    @Test(timeout = 20000)
    public void aGroupsMissHandlerCanBeClearedAndTheGroupChangedAgain() {
        ProcessingGroupParameters g = new ProcessingGroupParameters(null, new RelativeTime(10000, 0),
            new RelativeTime(10, 0), new RelativeTime(5000, 0), null, new AsyncEventHandler(() -> { }));
        // Clearing the handler must leave the group usable, and the later setCost is checked by
        // reading the cost back.
        g.setDeadlineMissHandler(null);
        g.setCost(new RelativeTime(20, 0));
        assertEquals(new RelativeTime(20, 0), g.getCost());
    }
}
