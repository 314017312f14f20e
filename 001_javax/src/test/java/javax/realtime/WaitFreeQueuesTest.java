/*
 * Passes values between the test thread and a RealtimeThread over three queues in turn. The
 * realtime side writes 0 to 4 into a WaitFreeWriteQueue, reads 5 to 9 from a WaitFreeReadQueue,
 * then writes 10 to 14 into a WaitFreeDequeue, while the test thread does the matching reads and
 * writes in the same order. Each queue holds 2 values but carries five, so each side has to wait
 * on the other for the exchange to finish; the order is checked after join.
 */
package javax.realtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** Wait-free queues between a realtime thread and a plain thread, on the VM stand-in. */
public class WaitFreeQueuesTest {

    @Test(timeout = 30000)
    public void itemsPassInOrderAndFullOrEmptyBehaveAsWritten() throws Exception {
        WaitFreeWriteQueue toPlain = new WaitFreeWriteQueue(2);
        assertTrue(toPlain.write("a") && toPlain.write("b"));
        assertFalse(toPlain.write("c")); // full: refused
        assertTrue(toPlain.force("c")); // full: overwrites the last
        // After a and b the queue is full, and force puts c in b's place, so reading yields a and
        // then c.
        assertEquals("a", toPlain.read());
        assertEquals("c", toPlain.read());
        WaitFreeReadQueue toRealtime = new WaitFreeReadQueue(2, true);
        assertNull(toRealtime.read()); // empty: nothing
        WaitFreeDequeue both = new WaitFreeDequeue(null, null, 2, null);
        List<Object> got = new ArrayList<>();
        RealtimeThread rt = new RealtimeThread() {
            @Override
            public void run() {
                try {
                    for (int i = 0; i < 5; i++) {
                        // write returns false when the queue is full, so the realtime side yields
                        // and retries instead of blocking.
                        while (!toPlain.write(i)) {
                            Thread.yield();
                        }
                    }
                    for (int i = 0; i < 5; i++) {
                        // waitForData holds the realtime side until the test thread has written,
                        // so the read that follows finds a value rather than null.
                        toRealtime.waitForData();
                        got.add(toRealtime.read());
                    }
                    for (int i = 10; i < 15; i++) {
                        both.blockingWrite(i);
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and lets run end, so join returns and the list
                    // assertions show what was missed.
                    Thread.currentThread().interrupt();
                }
            }
        };
        rt.start();
        List<Object> read = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            read.add(toPlain.read());
        }
        for (int i = 5; i < 10; i++) {
            toRealtime.write(i);
        }
        List<Object> echoed = new ArrayList<>();
        for (int i = 10; i < 15; i++) {
            echoed.add(both.blockingRead());
        }
        rt.join();
        assertEquals(List.of(0, 1, 2, 3, 4), read);
        assertEquals(List.of(5, 6, 7, 8, 9), got);
        assertEquals(List.of(10, 11, 12, 13, 14), echoed);
    }
}
