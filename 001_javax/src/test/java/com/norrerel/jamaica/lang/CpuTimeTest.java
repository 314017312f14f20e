/*
 * Spins a thread until CpuTime's per-thread counters rise above their first readings, then checks
 * that converting cycles to a RelativeTime and back returns the same count.
 */
package com.norrerel.jamaica.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.realtime.RelativeTime;

import org.junit.Test;

public class CpuTimeTest {

    /**
     * volatile, so the busy loop sees the false written by the test thread in the finally block.
     */
    private volatile boolean spin = true;

    @Test
    public void busyThreadTimeGrowsAndConversionsAreInverse() throws Exception {
        Thread busy = new Thread(() -> {
            while (spin) {
                Thread.onSpinWait();
            }
        });
        busy.start();
        try {
            long cpu = CpuTime.getCpuTime(busy), total = CpuTime.getTotalCpuTime(busy);
            // Polls for up to 5 s in 10 ms steps, since the counter may not have moved right after
            // the first reading.
            long end = System.currentTimeMillis() + 5000;
            while (CpuTime.getCpuTime(busy) <= cpu && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            assertTrue(CpuTime.getCpuTime(busy) > cpu);
            assertTrue(CpuTime.getTotalCpuTime(busy) > total);
        } finally {
            // Done in finally so the spinning thread ends even when an assertion fails; join then
            // waits for it.
            spin = false;
            busy.join();
        }
        RelativeTime t = new RelativeTime();
        // Worked example: 123 whole units of CPU_RATE plus a quarter of one; the test expects 123
        // ms and 250000 ns, so CPU_RATE is taken as cycles per millisecond, and the reverse
        // conversion must give back exactly the same cycles.
        long cycles = 123 * CpuTime.CPU_RATE + CpuTime.CPU_RATE / 4;
        CpuTime.cycles2RelativeTime(cycles, t);
        assertEquals(123, t.getMilliseconds());
        assertEquals(250000, t.getNanoseconds());
        assertEquals(cycles, CpuTime.relativeTime2Cycles(t));
    }
}
