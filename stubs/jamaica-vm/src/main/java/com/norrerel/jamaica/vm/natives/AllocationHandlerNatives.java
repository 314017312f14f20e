/*
 * Stand-in for the Jamaica VM's natives of com.norrerel.jamaica.lang.AllocationHandler:
 * the per-thread allocation callback, the size of an object and the partial GC.
 * HotSpot offers no hook into a thread's allocations: the callback is called
 * by the stand-in's allocation path (MemoryAreaNatives.allocated) with each
 * object the thread makes in code outside the JDK; sizes follow HotSpot's
 * object layout; the GC is the host's.
 */
package com.norrerel.jamaica.vm.natives;

import com.sun.management.HotSpotDiagnosticMXBean;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class AllocationHandlerNatives {

    /** HotSpot's 64-bit layout: header and reference sizes, by the running JVM's flags. */
    private static final boolean CLASS_POINTERS = flag("UseCompressedClassPointers"), OOPS = flag("UseCompressedOops");
    private static final int HEADER = CLASS_POINTERS ? 12 : 16, ARRAY_HEADER = CLASS_POINTERS ? 16 : 20,
        REF = OOPS ? 4 : 8, ALIGN = 8;

    private static boolean flag(String name) {
        try {
            return Boolean.parseBoolean(ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class)
                                        .getVMOption(name).getValue());
        } catch (RuntimeException e) {
            return true; // HotSpot's default on 64-bit for heaps below 32 GB
        }
    }

    private AllocationHandlerNatives() {
    }

    /** Registers the low-level handler h (a static method taking the new object) for t. */
    public static void setAllocationHandler0(Thread t, Method h) {
        h.setAccessible(true);
        VmThread.of(t).handler = h;
    }

    /** Calls the low-level handler of v, the calling thread's data, with the new object o. */
    static void handle(VmThread v, Object o) {
        try {
            v.handler.invoke(null, o);
        } catch (InvocationTargetException e) {
            throw LowLevelRTSJNatives.<RuntimeException>sneaky(e.getCause());
        } catch (IllegalAccessException e) {
            throw new InternalError(e);
        }
    }

    /** Bytes o occupies: header, then its fields or elements, rounded up to the alignment. */
    public static long getObjectSize0(Object o) {
        Class<?> c = o.getClass();
        long size;
        if (c.isArray()) {
            size = ARRAY_HEADER + (long) Array.getLength(o) * width(c.getComponentType());
        } else {
            size = HEADER;
            for (; c != null; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers())) {
                        size += width(f.getType());
                    }
                }
            }
        }
        return (size + ALIGN - 1) / ALIGN * ALIGN;
    }

    private static int width(Class<?> t) {
        if (t == long.class || t == double.class) {
            return 8;
        } else if (t == int.class || t == float.class) {
            return 4;
        } else if (t == short.class || t == char.class) {
            return 2;
        } else if (t == byte.class || t == boolean.class) {
            return 1;
        }
        return REF;
    }

    /** Collects garbage, then tells whether at least fraction of the heap is free. */
    public static boolean partialGC0(double fraction) {
        System.gc();
        return freeHeap() >= fraction * Runtime.getRuntime().maxMemory();
    }

    /** Bytes the heap can still hand out: its maximum size less what is in use. */
    static long freeHeap() {
        Runtime r = Runtime.getRuntime();
        return r.maxMemory() - (r.totalMemory() - r.freeMemory());
    }
}
