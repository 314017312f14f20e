/*
 * Exercises AllocationHandler's static helpers and its per-thread hook. One test compares the
 * sizes reported for two long arrays and checks partialGC's argument check; the other installs a
 * handler on a fresh thread and expects that handler to be passed the object the thread then
 * allocates.
 */
package com.norrerel.jamaica.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AllocationHandlerTest {

    @Test
    public void objectSizeGrowsWithLengthAndPartialGCAnswers() {
        assertTrue(AllocationHandler.getObjectSize(new long[100]) > AllocationHandler.getObjectSize(new long[10]));
        // 0.0 is accepted and answers true, while 1.5 must throw IllegalArgumentException with the
        // message "fraction=1.5".
        assertTrue(AllocationHandler.partialGC(0.0));
        try {
            AllocationHandler.partialGC(1.5);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("fraction=1.5", e.getMessage());
        }
    }

    @Test(timeout = 20000)
    public void theThreadsHandlerSeesItsAllocation() throws Exception {
        List<Object> seen = new ArrayList<>();
        // A one-element array carries the allocated object back to the test thread, because a
        // lambda may only capture effectively final locals.
        Object[] made = new Object[1];
        Thread t = new Thread(() -> {
            // The handler is installed for the running thread before the StringBuilder is created,
            // so that allocation is the one it should see; it returns the object unchanged.
            AllocationHandler.setAllocationHandler(Thread.currentThread(), new AllocationHandler() {
                @Override
                public Object handle(Object o) {
                    seen.add(o);
                    return o;
                }
            });
            made[0] = new StringBuilder();
        });
        t.start();
        // The 10 s join stays below the 20 s test timeout, so a hung thread shows up as a failed
        // assertion rather than a timeout.
        t.join(10000);
        assertTrue(seen.contains(made[0]));
    }
}
