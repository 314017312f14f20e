/*
 * Tests two low-level helpers. waitFor blocks on a monitor until a clock time passes, given either
 * as an absolute time or a relative one, and its result tells whether the time was reached or a
 * notify came first. The scope-stack queries of a realtime thread are checked as it enters
 * immortal memory and briefly runs in the heap. Values gathered on the realtime thread go into an
 * array that is checked after join.
 */
package javax.realtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.norrerel.jamaica.realtime.LowLevelRTSJ;
import org.junit.Test;

/** Low-level helpers on the VM stand-in: timed waits on a clock, the scope-stack queries. */
public class LowLevelRTSJTest {

    @Test(timeout = 20000)
    public void waitForReturnsAtTheTimeOrOnNotify() throws Exception {
        final Object m = new Object();
        Clock clock = Clock.getRealtimeClock();
        AbsoluteTime at = clock.getTime().add(100, 0);
        synchronized (m) {
            // waitFor is called holding m's monitor; with nobody notifying, it waits until the
            // absolute time 100 ms ahead and returns true.
            assertTrue(LowLevelRTSJ.waitFor(m, clock, at));
        }
        // It must not return before the requested time.
        assertTrue(clock.getTime().compareTo(at) >= 0);

        // A second thread notifies after about 50 ms, long before the 60-second limit.
        new Thread(() -> {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (m) {
                m.notify();
            }
        }).start();
        synchronized (m) {
            // false means the notify woke it, not the time.
            assertFalse(LowLevelRTSJ.waitFor(m, clock, new RelativeTime(60000, 0)));
        }
    }

    @Test(timeout = 20000)
    public void scopeStackQueriesFollowEnteredAreas() throws Exception {
        final Object[] seen = new Object[8];
        RealtimeThread t = new RealtimeThread() {
            public void run() {
                final MemoryArea heap = HeapMemory.instance(), immortal = ImmortalMemory.instance();
                // At the start the stack holds only the heap: depth 1, and the heap at index 0.
                seen[0] = RealtimeThread.getMemoryAreaStackDepth() == 1
                    && RealtimeThread.getOuterMemoryArea(0) == heap
                    && RealtimeThread.getCurrentMemoryArea() == heap;
                immortal.enter(() -> {
                    // After entering immortal memory the depth is 2; index 2 is past the top and
                    // yields null, and the initial area stays at index 0.
                    seen[1] = RealtimeThread.getMemoryAreaStackDepth() == 2
                        && RealtimeThread.getCurrentMemoryArea() == immortal
                        && RealtimeThread.getOuterMemoryArea(2) == null
                        && RealtimeThread.getInitialMemoryAreaIndex() == 0;
                    // A plain new lands in the current area, which is immortal memory.
                    seen[2] = MemoryArea.getMemoryArea(new Object());
                    heap.executeInArea(() -> seen[3] = RealtimeThread.getCurrentMemoryArea());
                    // Back from executeInArea, immortal memory is current again.
                    seen[4] = RealtimeThread.getCurrentMemoryArea();
                });
                // Leaving enter pops immortal memory, so the depth returns to 1.
                seen[5] = RealtimeThread.getMemoryAreaStackDepth();
            }
        };
        t.start();
        t.join(10000);
        assertEquals(true, seen[0]);
        assertEquals(true, seen[1]);
        assertSame(ImmortalMemory.instance(), seen[2]);
        assertSame(HeapMemory.instance(), seen[3]);
        assertSame(ImmortalMemory.instance(), seen[4]);
        assertEquals(1, seen[5]);
    }
}
