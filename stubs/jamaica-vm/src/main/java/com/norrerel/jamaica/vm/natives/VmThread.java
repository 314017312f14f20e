/*
 * Stand-in for the Jamaica VM's per-thread data that 001_javax's natives read
 * and write: the allocation-scope stack, the no-heap flag, the pending
 * AsynchronouslyInterruptedException, the memory budgets, and the bytes a
 * thread allocated in scoped and in immortal memory. Also the host's view of
 * a thread's CPU time. Written for a plain JDK; 001 types are held as Object.
 */
package com.norrerel.jamaica.vm.natives;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.Map;
import java.util.WeakHashMap;

public final class VmThread {

    private static final Map<Thread, VmThread> ALL = new WeakHashMap<>();

    private static final ThreadLocal<VmThread> CURRENT =
        ThreadLocal.withInitial(() -> of(Thread.currentThread()));

    private static final ThreadMXBean MX = ManagementFactory.getThreadMXBean();

    private static final int HEAP = 0, SCOPED = 1, IMMORTAL = 2;

    /** The data of thread t (made on first use; kept as long as t lives). */
    public static VmThread of(Thread t) {
        synchronized (ALL) {
            return ALL.computeIfAbsent(t, k -> new VmThread());
        }
    }

    /** The data of the calling thread. */
    public static VmThread current() {
        return CURRENT.get();
    }

    /* Allocation-scope stack: entries [0, depth) are live, null stands for
       the heap. Entries above depth are kept: reset() hides them, and push()
       hands the overwritten one back as the token pop() restores. */
    private Object[] slots = new Object[8];
    private int depth;

    /** Whether heap allocation is denied to this thread (not enforced). */
    volatile boolean noHeap;

    /** The pending AsynchronouslyInterruptedException, or null. */
    volatile Object pendingAIE;

    /** Budgets in blocks (-1 = none): in scopes, in immortal, allocation rate. */
    final int[] budgets = {-1, -1, -1};

    /* Bytes allocated while the current area was scoped / immortal, counted
       from the host's per-thread allocation counter. */
    private long scopedBytes, immortalBytes, mark = -1;
    private int kind = HEAP;

    private boolean entered;

    private VmThread() {
    }

    /** True the first time only: the thread's entry (see ThreadStart). */
    public synchronized boolean enterOnce() {
        boolean first = !entered;
        entered = true;
        return first;
    }

    public synchronized int depth() {
        return depth;
    }

    /** Entry i, or null (the heap) when i is outside [0, depth). */
    public synchronized Object get(int i) {
        return i < 0 || i >= depth ? null : slots[i];
    }

    /** The current allocation area, null for the heap. */
    public synchronized Object top() {
        return depth > 0 ? slots[depth - 1] : null;
    }

    public synchronized int reset(int newDepth) {
        int old = depth;
        grow(newDepth);
        account(newDepth > 0 ? slots[newDepth - 1] : null);
        depth = newDepth;
        return old;
    }

    public synchronized Object push(Object area) {
        grow(depth + 1);
        account(area);
        Object token = slots[depth];
        slots[depth++] = area;
        return token;
    }

    public synchronized Object pop(Object token) {
        account(depth > 1 ? slots[depth - 2] : null);
        Object popped = slots[--depth];
        slots[depth] = token;
        return popped;
    }

    private void grow(int n) {
        if (n > slots.length) {
            slots = java.util.Arrays.copyOf(slots, Math.max(n, 2 * slots.length));
        }
    }

    /* Called by the owning thread before its current area becomes next:
       the bytes allocated since the last change go to the old area's kind. */
    private void account(Object next) {
        long now = allocatedBytes(Thread.currentThread());
        if (mark >= 0 && now >= 0) {
            if (kind == SCOPED) {
                scopedBytes += now - mark;
            } else if (kind == IMMORTAL) {
                immortalBytes += now - mark;
            }
        }
        mark = now;
        kind = next == null || next == MemoryAreaNatives.singleton(0) ? HEAP
             : MemoryAreaNatives.isScoped(next) ? SCOPED : IMMORTAL;
    }

    /** Bytes thread t (the owner of this data) allocated in scoped or immortal memory. */
    synchronized long allocated(Thread t, boolean immortal) {
        long sum = immortal ? immortalBytes : scopedBytes;
        long now = allocatedBytes(t);
        if (kind == (immortal ? IMMORTAL : SCOPED) && mark >= 0 && now >= mark) {
            sum += now - mark;
        }
        return sum;
    }

    /** Bytes the host counted as allocated by t, -1 if unknown. */
    static long allocatedBytes(Thread t) {
        if (MX instanceof com.sun.management.ThreadMXBean) {
            com.sun.management.ThreadMXBean mx = (com.sun.management.ThreadMXBean) MX;
            if (mx.isThreadAllocatedMemorySupported() && mx.isThreadAllocatedMemoryEnabled()) {
                return mx.getThreadAllocatedBytes(t.getId());
            }
        }
        return -1;
    }

    /** CPU time of t in ns (the stand-in's CPU cycle), 0 if unknown or t is not alive. */
    public static long cpuTimeNanos(Thread t) {
        if (!MX.isThreadCpuTimeSupported()) {
            return 0;
        }
        long ns = t == Thread.currentThread() ? MX.getCurrentThreadCpuTime()
                                              : MX.getThreadCpuTime(t.getId());
        return Math.max(ns, 0);
    }
}
