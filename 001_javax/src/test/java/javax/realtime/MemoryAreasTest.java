/*
 * Tests memory areas: allocation in heap and immortal memory and finding where an object lives,
 * nesting and reference counts of scoped areas with finalization at the last exit, a scope's size
 * limit, newInstance errors, consumption figures, portals and joinAndEnter, scope-stack rules, and
 * the arithmetic of SizeEstimator. Most tests enter areas directly from the JUnit thread. Two
 * start a realtime thread and coordinate with it through latches.
 */
package javax.realtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.CountDownLatch;
import org.junit.Test;

/** Memory areas, scoped memory and size estimation on the VM stand-in. */
public class MemoryAreasTest {

    @Test
    public void heapAndImmortalAllocateAndTellWhereObjectsLive() throws Exception {
        HeapMemory heap = HeapMemory.instance();
        ImmortalMemory imm = ImmortalMemory.instance();
        // An ordinary new outside any entered area goes to the heap.
        assertSame(heap, MemoryArea.getMemoryArea(new Object()));
        assertSame(imm, MemoryArea.getMemoryArea(imm.newInstance(StringBuilder.class)));
        int[] a = (int[]) imm.newArray(int.class, 3);
        assertEquals(3, a.length);
        assertSame(imm, MemoryArea.getMemoryArea(a));
        MemoryArea[] seen = new MemoryArea[2];
        imm.enter(() -> {
            seen[0] = RealtimeThread.getCurrentMemoryArea();
            // executeInArea allocates in the heap even while immortal memory is entered.
            heap.executeInArea(() -> seen[1] = MemoryArea.getMemoryArea(new Object()));
        });
        assertSame(imm, seen[0]);
        assertSame(heap, seen[1]);
    }

    /**
     * Its finalizer sets a static flag, so the test can see that the inner scope's objects were
     * finalized when the scope emptied.
     */
    static class Finalizable {
        /**
         * volatile, so a write made by whichever thread runs the finalizer is seen by the test.
         */
        static volatile boolean finalized;

        @Override
        protected void finalize() {
            finalized = true;
        }
    }

    @Test
    public void scopesNestCountUseAndFinalizeAtTheLastExit() {
        LTMemory outer = new LTMemory(8192);
        VTMemory inner = new VTMemory(4096);
        // A fresh scope has used nothing and offers all 8192 bytes.
        assertEquals(0, outer.memoryConsumed());
        assertEquals(8192, outer.memoryRemaining());
        outer.enter(() -> {
            assertEquals(1, outer.getReferenceCount());
            // outer is entered straight from the heap, so it has no parent scope.
            assertNull(outer.getParent());
            long[] l = (long[]) outer.newArray(long.class, 100);
            assertSame(outer, MemoryArea.getMemoryArea(l));
            // 100 longs need at least 800 bytes; only a lower bound is checked because per-object
            // overhead is added on top.
            assertTrue(outer.memoryConsumed() >= 800);
            // Consumed plus remaining must still equal the scope's size of 8192.
            assertEquals(8192, outer.memoryConsumed() + outer.memoryRemaining());
            new WaitFreeWriteQueue(null, null, 1, outer); // outer is on the caller's scope stack
            // Immortal memory sits between outer and inner on the stack.
            ImmortalMemory.instance().enter(() -> inner.enter(() -> {
                assertSame(outer, inner.getParent()); // the innermost scope below it
                assertEquals(3, RealtimeThread.getMemoryAreaStackDepth());
                assertSame(inner, MemoryArea.getMemoryArea(new Finalizable()));
            }));
            // Leaving inner, its only entry, finalizes its objects before enter returns.
            assertTrue(Finalizable.finalized);
            // With no thread inside, inner no longer has a parent.
            assertNull(inner.getParent());
        });
        assertEquals(0, outer.getReferenceCount());
        // After the last exit the count is 0 and the scope's memory is reclaimed.
        assertEquals(0, outer.memoryConsumed());
    }

    @Test
    public void aNewInAScopeIsCountedThereAndAHeapObjectStaysInTheHeap() {
        LTMemory scope = new LTMemory(4096);
        Object onHeap = new Object();
        scope.enter(() -> {
            Object[] made = new Object[8];
            // 8 references need at least 32 bytes at 4 bytes each.
            assertTrue(scope.memoryConsumed() >= 32);
            assertSame(scope, MemoryArea.getMemoryArea(made));
            // An object made before entering the scope stays in the heap.
            assertSame(HeapMemory.instance(), MemoryArea.getMemoryArea(onHeap));
        });
    }

    @Test
    public void anAllocationPastTheScopeSizeFailsAndLeavesTheCount() {
        LTMemory scope = new LTMemory(4096);
        scope.enter(() -> {
            long used = scope.memoryConsumed();
            try {
                scope.newArray(byte.class, 100000);
                fail();
            } catch (OutOfMemoryError e) {
                // A failed allocation must leave the consumed count unchanged.
                assertEquals(used, scope.memoryConsumed());
            }
        });
    }

    public static class Refusing {
        public Refusing(String why) throws IOException {
            throw new IOException(why);
        }
    }

    @Test
    public void aConstructorsCheckedExceptionComesBackAsItsInvocationTargetException() throws Exception {
        try {
            // The constructor's IOException arrives wrapped in InvocationTargetException, and its
            // cause keeps the message.
            HeapMemory.instance().newInstance(Refusing.class.getConstructor(String.class), new Object[] {"no"});
            fail();
        } catch (InvocationTargetException e) {
            assertEquals("no", e.getCause().getMessage());
        }
    }

    @Test
    public void heapAndImmortalFiguresGrowWithAnAllocation() {
        HeapMemory heap = HeapMemory.instance();
        ImmortalMemory imm = ImmortalMemory.instance();
        // A collection first keeps garbage from inflating the baseline.
        System.gc();
        long inHeap = heap.memoryConsumed(), inImmortal = imm.memoryConsumed();
        Object[] made = {new byte[8 << 20], imm.newArray(byte.class, 1000)};
        // 8 << 20 is 8 MB; at least half of it must show in the heap figure, and the baseline must
        // be positive.
        assertTrue(heap.memoryConsumed() >= inHeap + (4 << 20) && inHeap > 0);
        assertTrue(imm.memoryConsumed() >= inImmortal + 1000);
    }

    @Test(timeout = 60000)
    public void roundsOfEnterNewArrayLeaveFreeTheirArrays() {
        // A 2 MB scope holds one 1 MB array per round.
        LTMemory scope = new LTMemory(2 << 20);
        HeapMemory heap = HeapMemory.instance();
        System.gc();
        long before = heap.memoryConsumed();
        for (int i = 0; i < 200; i++) {
            scope.enter(() -> scope.newArray(byte.class, 1 << 20));
            heap.newArray(byte.class, 1 << 20);
        }
        System.gc();
        // 200 rounds allocate 200 MB in the scope and 200 MB in the heap; after collection the
        // heap must be less than 100 MB above the start, so neither kind of array is kept.
        assertTrue(heap.memoryConsumed() < before + (100 << 20));
    }

    @Test(timeout = 20000)
    public void realtimeThreadSetsThePortalAndAJoinerEntersAfterIt() throws Exception {
        LTMemory scope = new LTMemory(4096);
        CountDownLatch inside = new CountDownLatch(1);
        CountDownLatch leave = new CountDownLatch(1);
        Object[] portal = new Object[2];
        RealtimeThread t = new RealtimeThread() {
            @Override
            public void run() {
                scope.enter(() -> {
                    portal[0] = new StringBuilder("portal");
                    scope.setPortal(portal[0]);
                    portal[1] = scope.getPortal();
                    inside.countDown();
                    try {
                        leave.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                });
            }
        };
        t.start();
        inside.await();
        assertSame(portal[0], portal[1]);
        // The thread's own entry holds the single reference.
        assertEquals(1, scope.getReferenceCount());
        leave.countDown();
        int[] count = new int[1];
        // joinAndEnter waits for the thread to leave the scope and then enters it.
        scope.joinAndEnter(() -> count[0] = scope.getReferenceCount());
        assertEquals(2, count[0]); // the joiner's hold and its entry; the thread has left
        assertEquals(0, scope.getReferenceCount());
        t.join();
    }

    @Test(timeout = 20000)
    public void joinAndEnterLetsGoOfTheAreaAfterAFailureAndKeepsItsTimeLimit() throws Exception {
        LTMemory scope = new LTMemory(4096);
        // The exception escaping the scope arrives as ThrowBoundaryError, and the count must still
        // drop back to 0.
        try {
            scope.joinAndEnter(() -> {
                throw new IllegalStateException("fails");
            });
            fail();
        } catch (ThrowBoundaryError e) {
            assertEquals(0, scope.getReferenceCount());
        }
        CountDownLatch inside = new CountDownLatch(1);
        CountDownLatch leave = new CountDownLatch(1);
        RealtimeThread t = new RealtimeThread() {
            @Override
            public void run() {
                scope.enter(() -> {
                    inside.countDown();
                    try {
                        leave.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                });
            }
        };
        t.start();
        inside.await();
        int[] count = new int[1];
        // leave keeps the thread inside, so the join gives up after 200 ms and enters anyway.
        scope.joinAndEnter(() -> count[0] = scope.getReferenceCount(), new RelativeTime(200, 0));
        assertEquals(3, count[0]); // entered after the time limit though the thread is still inside
        leave.countDown();
        t.join();
        // The joiner and the thread have both let go, so the count is 0 again.
        assertEquals(0, scope.getReferenceCount());
    }

    @Test
    public void enteringAgainstTheScopeStackIsRefused() {
        LTMemory a = new LTMemory(1024);
        LTMemory b = new LTMemory(1024);
        boolean[] refused = new boolean[3];
        a.enter(() -> b.enter(() -> {
            try {
                // a is already below b on the stack, so entering it again would form a cycle.
                a.enter(() -> { });
            } catch (ScopedCycleException e) {
                refused[0] = true;
            }
        }));
        try {
            // Outside both scopes, a is no longer on the thread's stack, so running in it is
            // refused.
            a.executeInArea(() -> { });
        } catch (InaccessibleAreaException e) {
            refused[1] = true;
        }
        try {
            // The queue needs its area to be on the caller's scope stack, and here it is not.
            new WaitFreeWriteQueue(null, null, 1, a);
        } catch (InaccessibleAreaException e) {
            refused[2] = true;
        }
        assertTrue(refused[0] && refused[1] && refused[2]);
    }

    @Test
    public void sizeEstimatesGrowWithWhatIsReserved() {
        SizeEstimator se = new SizeEstimator();
        // An empty estimator reports 0.
        assertEquals(0, se.getEstimate());
        se.reserve(Object.class, 1);
        long one = se.getEstimate();
        assertTrue(one > 0);
        se.reserve(Object.class, 2);
        // Two more objects on top of the first give three times the size of one.
        assertEquals(3 * one, se.getEstimate());
        se.reserveArray(100, int.class);
        // 100 ints add at least 400 bytes.
        assertTrue(se.getEstimate() >= 3 * one + 400);
        long before = se.getEstimate();
        se.reserveArray(10);
        assertTrue(se.getEstimate() > before);
        SizeEstimator twice = new SizeEstimator();
        // Reserving another estimator twice adds double its total.
        twice.reserve(se, 2);
        assertEquals(2 * se.getEstimate(), twice.getEstimate());
        // An LTMemory built from an estimator takes its estimate exactly as its size.
        assertEquals(se.getEstimate(), new LTMemory(se).size());
    }
}
