/*
 * Stand-in for the Jamaica VM's natives of
 * com.norrerel.jamaica.realtime.LowLevelRTSJ (001_javax): block size, the
 * no-heap flag, the current allocation area, timed waits on a monitor against
 * an RTSJ clock, the pending AIE, and object <-> int handles.
 */
package com.norrerel.jamaica.vm.natives;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class LowLevelRTSJNatives {

    private LowLevelRTSJNatives() {
    }

    /** Bytes per block of the (simulated) block-backed memory. */
    static final int BLOCK_SIZE = 32;

    /* Handles: index in OBJECTS; 0 is null. A heap object is held weakly (as
       a Weak; who keeps its handle keeps the object, see CheakyRef), an
       object of a scope (a handle may be the only reference to it) until the
       scope is cleared, an immortal one for good. Freed handles are reused. */
    private static final WeakIdentityMap<Integer> HANDLES = new WeakIdentityMap<>();
    private static final List<Object> OBJECTS = new ArrayList<>();
    private static final Map<Object, List<Integer>> IN_SCOPE = new IdentityHashMap<>();
    private static final ArrayDeque<Integer> FREE = new ArrayDeque<>();
    private static final ReferenceQueue<Object> COLLECTED = new ReferenceQueue<>();

    private static final class Weak extends WeakReference<Object> {
        final int handle;

        Weak(Object o, int handle) {
            super(o, COLLECTED);
            this.handle = handle;
        }
    }

    static {
        OBJECTS.add(null);
    }

    public static int blockSize() {
        return BLOCK_SIZE;
    }

    public static boolean setIsNoHeapThread(boolean heapAllocationDenied) {
        VmThread v = VmThread.current();
        boolean old = v.noHeap;
        v.noHeap = heapAllocationDenied;
        return old;
    }

    /** The current allocation area: top of the scope stack, or the heap. */
    public static Object getMemoryArea() {
        Object area = VmThread.current().top();
        return area != null ? area : MemoryAreaNatives.heap();
    }

    /**
     * Waits on monitor (held by the caller) until notified, interrupted or
     * the time (ms + ns, absolute on clock or relative) is reached; true iff
     * the time was reached. An interrupt with a pending AIE throws the AIE.
     */
    public static boolean wait0(Object monitor, Object clock, long millis, int remainderns,
                                boolean absolute) throws InterruptedException {
        long ns = millis > (Long.MAX_VALUE - remainderns) / 1000000L ? Long.MAX_VALUE
                : millis * 1000000L + remainderns;
        if (absolute) {
            ns -= now(clock);
        }
        if (ns <= 0) {
            return true;
        }
        long deadline = System.nanoTime() + ns;
        try {
            monitor.wait(ns / 1000000L, (int) (ns % 1000000L));
        } catch (InterruptedException e) {
            Object aie = VmThread.current().pendingAIE;
            if (aie != null) {
                throw LowLevelRTSJNatives.<RuntimeException>sneaky((Throwable) aie);
            }
            throw e;
        }
        return System.nanoTime() - deadline >= 0;
    }

    private static Method getRealtimeClock, getTime, getMilliseconds, getNanoseconds;

    /** Now on clock (the realtime clock if null) in ns since its epoch. */
    private static long now(Object clock) {
        try {
            if (getTime == null) {
                Class<?> c = Class.forName("javax.realtime.Clock", true, null);
                Class<?> h = Class.forName("javax.realtime.HighResolutionTime", true, null);
                getRealtimeClock = c.getMethod("getRealtimeClock");
                getMilliseconds = h.getMethod("getMilliseconds");
                getNanoseconds = h.getMethod("getNanoseconds");
                getTime = c.getMethod("getTime");
            }
            if (clock == null) {
                clock = getRealtimeClock.invoke(null);
            }
            Object t = getTime.invoke(clock);
            return (Long) getMilliseconds.invoke(t) * 1000000L + (Integer) getNanoseconds.invoke(t);
        } catch (ReflectiveOperationException e) {
            throw new InternalError("cannot read clock " + clock, e);
        }
    }

    public static void throwPendingAsynchronouslyInterruptedException() {
        Object aie = VmThread.current().pendingAIE;
        if (aie != null) {
            throw LowLevelRTSJNatives.<RuntimeException>sneaky((Throwable) aie);
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends Throwable> T sneaky(Throwable t) throws T {
        throw (T) t;
    }

    public static int obj2int(Object a) {
        if (a == null) {
            return 0;
        }
        Object area = MemoryAreaNatives.getMA(a); // null: heap
        synchronized (HANDLES) {
            Integer h = HANDLES.get(a);
            if (h != null && int2obj(h) == a) {
                return h;
            }
            for (Object w; (w = COLLECTED.poll()) != null; ) {
                free(((Weak) w).handle, w);
            }
            h = FREE.isEmpty() ? OBJECTS.size() : FREE.pop();
            Object entry = area == null ? new Weak(a, h) : a;
            if (h == OBJECTS.size()) {
                OBJECTS.add(entry);
            } else {
                OBJECTS.set(h, entry);
            }
            HANDLES.put(a, h);
            if (MemoryAreaNatives.isScoped(area)) {
                IN_SCOPE.computeIfAbsent(area, k -> new ArrayList<>()).add(h);
            }
            return h;
        }
    }

    public static Object int2obj(int a) {
        synchronized (HANDLES) {
            Object o = a > 0 && a < OBJECTS.size() ? OBJECTS.get(a) : null;
            return o instanceof Weak ? ((Weak) o).get() : o;
        }
    }

    /** The scope area was cleared: the handles of its objects are dropped. */
    static void cleared(Object area) {
        synchronized (HANDLES) {
            List<Integer> hs = IN_SCOPE.remove(area);
            if (hs != null) {
                for (int h : hs) {
                    free(h, OBJECTS.get(h));
                }
            }
        }
    }

    /* Frees handle h if it still stands for entry. */
    private static void free(int h, Object entry) {
        if (OBJECTS.get(h) == entry) {
            OBJECTS.set(h, null);
            FREE.push(h);
        }
    }
}
