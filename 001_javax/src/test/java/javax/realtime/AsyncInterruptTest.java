/*
 * Tests asynchronous interruption of a sleeping realtime thread. interrupt() ends the sleep with
 * the generic AIE, which stays pending until clear() is called on it. A low-level helper that
 * throws any pending AIE shows the state before and after. The thread records what it saw in an
 * array that the test reads after join.
 */
package javax.realtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.norrerel.jamaica.realtime.LowLevelRTSJ;
import org.junit.Test;

/** Asynchronous interruption on the VM stand-in: interrupt() delivers the pending AIE, clear() clears it. */
public class AsyncInterruptTest {

    @Test(timeout = 20000)
    public void interruptDeliversPendingAieAndClearClearsIt() throws Exception {
        final Object[] seen = new Object[4];
        RealtimeThread t = new RealtimeThread() {
            public void run() {
                try {
                    RealtimeThread.sleep(new RelativeTime(60000, 0));
                    seen[0] = "not interrupted";
                } catch (InterruptedException e) {
                    seen[0] = e;
                    // Whether an AIE is pending is tested by trying to throw it; true means it is
                    // still pending.
                    seen[1] = thrownPending();
                    // clear returns true here because this exception is the pending one.
                    seen[2] = ((AsynchronouslyInterruptedException) e).clear();
                    seen[3] = thrownPending();
                }
            }
        };
        t.start();
        t.interrupt();
        t.join(10000);
        assertSame(AsynchronouslyInterruptedException.getGeneric(), seen[0]);
        assertEquals(true, seen[1]);
        assertEquals(true, seen[2]);
        assertEquals(false, seen[3]);
    }

    /**
     * Turns the throw of a pending AIE into a boolean, so the catch block can inspect the state
     * without unwinding further.
     */
    private static boolean thrownPending() {
        try {
            LowLevelRTSJ.throwPendingAsynchronouslyInterruptedException();
            return false;
        } catch (AsynchronouslyInterruptedException e) {
            return true;
        }
    }
}
