/*
 * Stand-in for the Jamaica VM's per-thread data that 001_javax's natives read
 * and write: the allocation-scope stack, the no-heap flag, the pending
 * AsynchronouslyInterruptedException, the memory budgets, the allocation
 * handler, and the bytes a thread holds in scoped memory (until the scope is
 * cleared) and allocated in immortal memory, as the allocation path counts
 * them. Also the host's view of a thread's CPU time. Written for a plain JDK;
 * 001 types are held as Object.
 */
package com.norrerel.jamaica.vm.natives;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.Method;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.WeakHashMap;

public final class VmThread {

    private static final Map<Thread, VmThread> ALL = new WeakHashMap<>();

    private static final ThreadLocal<VmThread> CURRENT =
        ThreadLocal.withInitial(() -> of(Thread.currentThread()));

    private static final ThreadMXBean MX = ManagementFactory.getThreadMXBean();

    static final int HEAP = 0, SCOPED = 1, IMMORTAL = 2;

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

    /** AllocationHandler.lowLevelHandler once a handler was set for this thread, else null. */
    volatile Method handler;

    /* Bytes held in each scope and in all scopes, and allocated in immortal
       memory; the kind of the current allocation area (read by the owner). */
    private final Map<Object, long[]> inScopes = new IdentityHashMap<>();
    private long scopedBytes, immortalBytes;
    int kind = HEAP;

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

    /* Called by the owning thread before its current area becomes next: notes its kind. */
    private void account(Object next) {
        kind = next == null || next == MemoryAreaNatives.singleton(0) ? HEAP
             : MemoryAreaNatives.isScoped(next) ? SCOPED : IMMORTAL;
    }

    /** Bytes this thread holds in scoped or allocated in immortal memory. */
    synchronized long allocated(boolean immortal) {
        return immortal ? immortalBytes : scopedBytes;
    }

    /**
     * Counts bytes allocated by this (the calling) thread in area, its current
     * scoped or immortal area (negative: takes them back); false, counting
     * nothing, past the thread's budget.
     */
    synchronized boolean charge(Object area, long bytes) {
        boolean immortal = kind == IMMORTAL;
        long max;
        synchronized (budgets) {
            max = budgets[immortal ? 1 : 0];
        }
        long held = immortal ? immortalBytes : scopedBytes;
        if (bytes > 0 && max >= 0 && held + bytes > max * LowLevelRTSJNatives.BLOCK_SIZE) {
            return false;
        }
        if (immortal) {
            immortalBytes += bytes;
        } else {
            scopedBytes += bytes;
            inScopes.computeIfAbsent(area, a -> new long[1])[0] += bytes;
        }
        return true;
    }

    /** The scope area was cleared: no thread holds anything in it any more. */
    static void cleared(Object area) {
        synchronized (ALL) {
            for (VmThread v : ALL.values()) {
                synchronized (v) {
                    long[] held = v.inScopes.remove(area);
                    if (held != null) {
                        v.scopedBytes -= held[0];
                    }
                }
            }
        }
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
