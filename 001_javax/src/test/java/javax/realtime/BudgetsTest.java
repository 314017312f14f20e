/*
 * Tests processing groups and memory budgets: the group constructor's argument checks, changes to
 * a group with a member thread made only if feasible, a clone that must be registered as its own
 * group, and memory limits that cannot shrink below what a thread already holds or be exceeded by
 * an allocation in a scope. A realtime thread makes the allocations while the test thread,
 * synchronized with latches, checks the limits.
 */
package javax.realtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.norrerel.jamaica.lang.ProcessingGroupParametersAccessor;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

/** Processing groups and memory budgets on the VM stand-in: what they accept and refuse. */
public class BudgetsTest {

    @Test(expected = IllegalArgumentException.class)
    public void processingGroupRefusesANegativeCost() {
        // The arguments are start, period, cost, deadline, overrun handler and miss handler, and
        // the cost here is −1 ms.
        new ProcessingGroupParameters(null, new RelativeTime(100, 0), new RelativeTime(-1, 0),
                                      null, null, null);
    }

    @Test(timeout = 20000)
    public void processingGroupAcceptsFeasibleParametersOfItsMembers() throws Exception {
        ProcessingGroupParameters g = new ProcessingGroupParameters(null, new RelativeTime(100, 0),
            new RelativeTime(10, 0), null, null, null);
        // The thread joins g through its constructor, so the later change is checked against it.
        RealtimeThread t = new RealtimeThread(null, null, null, null, g, () -> { });
        // Period and cost double to 200 ms and 20 ms; the null deadline then reads back as the new
        // period, 200 ms.
        assertTrue(g.setIfFeasible(new RelativeTime(200, 0), new RelativeTime(20, 0), null));
        assertEquals(new RelativeTime(20, 0), g.getCost());
        assertEquals(new RelativeTime(200, 0), g.getDeadline());
        t.start();
        t.join(10000);
    }

    @Test(timeout = 20000)
    public void aClonedGroupIsAGroupOfItsOwn() throws Exception {
        AsyncEventHandler h = new AsyncEventHandler(() -> { });
        ProcessingGroupParameters g = new ProcessingGroupParameters(null, new RelativeTime(10000, 0),
            new RelativeTime(10, 0), new RelativeTime(5000, 0), h, h);
        ProcessingGroupParameters c = (ProcessingGroupParameters) g.clone();
        // The static accessor field is read by reflection; getPGPExtension(c) must lead back to c
        // itself, not to g.
        Field f = ProcessingGroupParametersAccessor.class.getDeclaredField("accessor");
        f.setAccessible(true);
        assertSame(c, ((ProcessingGroupParametersAccessor) f.get(null)).getPGPExtension(c)
            .getProcessingGroupParameters());
        c.setCost(new RelativeTime(20, 0));
        g.setCost(new RelativeTime(30, 0)); // the clone's change left the group's own checking alone
        assertEquals(new RelativeTime(30, 0), g.getCost());
    }

    @Test(timeout = 20000)
    public void budgetsBelowWhatTheThreadHoldsAreRefused() throws Exception {
        // The arguments are the maximum for scoped areas and the maximum for immortal memory, and
        // both start unbounded.
        final MemoryParameters m = new MemoryParameters(MemoryParameters.NO_MAX, MemoryParameters.NO_MAX);
        final CountDownLatch allocated = new CountDownLatch(1), checked = new CountDownLatch(1);
        final Object[] keep = new Object[1];
        RealtimeThread t = new RealtimeThread(null, null, m, null, null, () -> {
            // 200,000 bytes go into immortal memory and stay reachable through keep.
            ImmortalMemory.instance().enter(() -> keep[0] = new byte[200000]);
            // Another 200,000 bytes sit in a 300,000-byte scope, held there until the test has
            // finished its checks.
            new LTMemory(300000).enter(() -> {
                byte[] held = new byte[200000];
                allocated.countDown();
                try {
                    checked.await();
                } catch (InterruptedException e) {
                    // end
                }
            });
        });
        t.start();
        allocated.await();
        // 100,000 is below the 200,000 bytes the thread holds in the scope, and 1000 is below its
        // 200,000 bytes in immortal memory, so both changes are refused and the old limits stay.
        assertFalse(m.setMaxMemoryAreaIfFeasible(100000));
        assertFalse(m.setMaxImmortalIfFeasible(1000));
        assertEquals(MemoryParameters.NO_MAX, m.getMaxImmortal());
        // 10,000,000 covers what the thread holds, so this change is accepted.
        assertTrue(m.setMaxImmortalIfFeasible(10000000));
        assertEquals(10000000, m.getMaxImmortal());
        checked.countDown();
        t.join(10000);
    }

    @Test(timeout = 20000)
    public void anAllocationPastTheThreadsScopeBudgetFails() throws Exception {
        final Throwable[] thrown = new Throwable[1];
        // The scope budget is 4096 bytes; the 1 MB scope itself has room, so the 65,536-byte array
        // can fail only through the thread's budget.
        RealtimeThread t = new RealtimeThread(null, null, new MemoryParameters(4096, MemoryParameters.NO_MAX),
                                              null, null, () -> new LTMemory(1 << 20).enter(() -> {
            try {
                byte[] past = new byte[65536];
            } catch (OutOfMemoryError e) {
                thrown[0] = e;
            }
        }));
        t.start();
        t.join(10000);
        assertTrue(thrown[0] instanceof OutOfMemoryError);
    }
}
