/*
 * Stand-in for the Jamaica VM's natives of
 * com.norrerel.jamaica.realtime.LowLevelRTSJ (001_javax): block size, the
 * no-heap flag, the current allocation area, timed waits on a monitor against
 * an RTSJ clock, the pending AIE, and object <-> int handles.
 */
package com.norrerel.jamaica.vm.natives;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class LowLevelRTSJNatives {

    private LowLevelRTSJNatives() {
    }

    /** Bytes per block of the (simulated) block-backed memory. */
    static final int BLOCK_SIZE = 32;

    /* Handles: index in OBJECTS; 0 is null. The table holds the objects
       (a handle may be the only reference to an object in a scope). */
    private static final Map<Object, Integer> HANDLES = new IdentityHashMap<>();
    private static final List<Object> OBJECTS = new ArrayList<>();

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
    public static boolean wait0(Object monitor, Object clock, long tiittime, int remainderns,
                                boolean absolute) throws InterruptedException {
        long ns = tiittime > (Long.MAX_VALUE - remainderns) / 1000000L ? Long.MAX_VALUE
                : tiittime * 1000000L + remainderns;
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
        synchronized (HANDLES) {
            Integer h = HANDLES.get(a);
            if (h == null) {
                h = OBJECTS.size();
                OBJECTS.add(a);
                HANDLES.put(a, h);
            }
            return h;
        }
    }

    public static Object int2obj(int a) {
        synchronized (HANDLES) {
            return a > 0 && a < OBJECTS.size() ? OBJECTS.get(a) : null;
        }
    }
}
