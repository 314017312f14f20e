/*
 * Captures what Debug writes to System.err and checks its number formats, thread dumps, monitor
 * owners and heap figures. console swaps System.err for an in-memory stream while a Runnable runs
 * and returns the text; VmErrorsTest reuses it.
 */
package com.norrerel.jamaica.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;

import org.junit.Test;

public class DebugTest {

    /** What r prints to the VM console (System.err). */
    static String console(Runnable r) {
        // The old stream is restored in finally so a failing Runnable does not leave System.err
        // redirected; the autoflushing PrintStream makes sure the bytes are in the buffer before
        // toString.
        PrintStream old = System.err;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        System.setErr(new PrintStream(b, true));
        try {
            r.run();
        } finally {
            System.setErr(old);
        }
        return b.toString();
    }

    @Test
    public void printsValuesWithTheCFormatsTranslated() {
        String out = console(() -> {
            Debug.print('A');
            Debug.print(-42);
            Debug.print(' ');
            // 255 must print as "ff" and -1 as "ffffffff" (32 bits); printhexln(-1L) must give
            // sixteen f and a line separator, and the float and double print with six decimals as
            // in C's %f.
            Debug.printhex(255);
            Debug.print(' ');
            Debug.printhex(-1);
            Debug.print(' ');
            Debug.print(1L << 40);
            Debug.print(' ');
            Debug.printhexln(-1L);
            Debug.print(1.5f);
            Debug.print(' ');
            Debug.println(-2.25);
            Debug.print(true);
            // Prints two chars starting at offset 1 of "xyz", that is "yz".
            Debug.print("xyz".toCharArray(), 1, 2);
        });
        String nl = System.lineSeparator();
        String expected = "A-42 ff ffffffff 1099511627776 ffffffffffffffff" + nl + "1.500000 -2.250000" + nl + "trueyz";
        assertTrue(out, out.contains(expected)); // other threads may print meanwhile
    }

    @Test
    public void dumpsNameTheThreadsAndHeapFiguresAreTheJvms() throws Exception {
        Object lock = new Object();
        Thread sleeper = new Thread(() -> {
            synchronized (lock) {
                try {
                    Thread.sleep(60000);
                } catch (InterruptedException e) {
                    // done
                }
            }
        }, "sleeper");
        sleeper.start();
        try {
            // Waits until the sleeper is inside Thread.sleep, which it enters only after taking
            // lock, so getOwner must then name it.
            while (sleeper.getState() != Thread.State.TIMED_WAITING) {
                Thread.sleep(1);
            }
            assertSame(sleeper, Debug.getOwner(lock));
            // A monitor nobody holds has no owner, so null is expected.
            assertNull(Debug.getOwner(new Object()));
            String all = console(Debug::dumpAllStacks);
            assertTrue(all, all.contains("\"sleeper\"") && all.contains("\"" + Thread.currentThread().getName() + "\""));
            String states = console(Debug::dumpThreadStates);
            // Each line of the state dump is expected as 'name' : top method [state].
            assertTrue(states, states.contains("'sleeper' : java.lang.Thread.sleep [sleeping]"));
            assertTrue(states, states.contains("'" + Thread.currentThread().getName() + "' : " + getClass().getName()));
        } finally {
            // The interrupt ends the 60 s sleep early; the thread's catch swallows it and join
            // waits for it to finish.
            sleeper.interrupt();
            sleeper.join();
        }
        long free = Debug.getMaxFreeRangeSize();
        // The largest free range must be positive and no larger than the JVM's maximum heap.
        assertTrue(free > 0 && free <= Runtime.getRuntime().maxMemory());
        assertTrue(console(Debug::dumpHeapUse).startsWith("heap: "));
        // Debug's start time must equal the JVM start time reported by the runtime MXBean.
        assertEquals(ManagementFactory.getRuntimeMXBean().getStartTime(), Debug.getStartTime());
    }
}
