/*
 * Starts realtime threads and checks their timing: RealtimeThread.sleep must wait at least the
 * requested 50 ms, and a periodic thread must be released five times no faster than its 20 ms
 * period. It also checks that the current garbage collector reports zero preemption latency.
 * Results pass from the thread to the test through one-element arrays, which are read after join.
 */
package javax.realtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Realtime threads on the VM stand-in: start, run, sleep, periodic release. */
public class RealtimeThreadTest {

    @Test(timeout = 20000)
    public void threadRunsItsLogicAndSleeps() throws Exception {
        // The value stays -1 if the sleep is interrupted, and the later assertion then fails.
        final long[] slept = {-1};
        RealtimeThread t = new RealtimeThread(new PriorityParameters(
            PriorityScheduler.instance().getNormPriority()), null, null, null, null, () -> {
                long t0 = System.nanoTime();
                try {
                    RealtimeThread.sleep(new RelativeTime(50, 0));
                } catch (InterruptedException e) {
                    return;
                }
                slept[0] = System.nanoTime() - t0;
            });
        t.start();
        // join waits at most 10 s; if the thread has not finished by then, slept[0] can still be
        // -1 and the assertion fails.
        t.join(10000);
        assertTrue("slept " + slept[0] + " ns", slept[0] >= 50000000L);
    }

    @SuppressWarnings("deprecation")
    @Test(timeout = 20000)
    public void periodicThreadIsReleasedEachPeriod() throws Exception {
        final int[] releases = {0};
        RealtimeThread t = new RealtimeThread(null, new PeriodicParameters(new RelativeTime(20, 0))) {
            public void run() {
                for (int i = 0; i < 5; i++) {
                    RealtimeThread.waitForNextPeriod();
                    releases[0]++;
                }
            }
        };
        // t0 is read before start, so five releases 20 ms apart must take at least 5 × 20 ms = 100
        // ms from this point.
        long t0 = System.nanoTime();
        t.start();
        t.join(10000);
        assertEquals(5, releases[0]);
        assertTrue(System.nanoTime() - t0 >= 5 * 20000000L);
    }

    @Test
    public void theGarbageCollectorNeverKeepsAThreadWaiting() {
        assertEquals(new RelativeTime(0, 0), RealtimeSystem.currentGC().getPreemptionLatency());
    }
}
