/*
 * Stand-in for the Jamaica VM's natives of javax.realtime.MemoryArea (001_javax),
 * on a plain JDK: all objects live on the host heap. The allocation path
 * (allocated, called by the code NativesTransformer rewrites after each object
 * or array creation outside the JDK) records an object made in a scoped or
 * immortal area as the VM does when it makes it, and counts its blocks there
 * and against the thread's budget; objects nobody recorded (made in heap
 * memory or by the JDK's own code) are heap objects. Sizes come from the
 * host's object layout.
 */
package com.norrerel.jamaica.vm.natives;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import sun.misc.Unsafe;

public final class MemoryAreaNatives {

    private MemoryAreaNatives() {
    }

    /** The singletons: index 0 HeapMemory, 1 ImmortalMemory. */
    private static final Object[] SINGLETONS = new Object[2];

    /** Memory area of each object made in a scoped or immortal area (see allocated). */
    private static final WeakIdentityMap<Object> AREAS = new WeakIdentityMap<>();

    private static final WeakIdentityMap<Integer> MONITOR_CONTROL = new WeakIdentityMap<>();

    private static volatile int defaultMonitorCeilingPri;

    /** Physical ranges {base, size} that may be accessed (see addAccessibleRange). */
    private static final List<long[]> RANGES = new ArrayList<>();

    private static final boolean STRICT_RTSJ = Boolean.getBoolean("jamaica.strict_rtsj");

    /** Object header of the host (an array header without its length word). */
    private static final int HEADER = Unsafe.ARRAY_INT_BASE_OFFSET - Integer.BYTES;

    public static Object getMemoryAreaFromIndex(int index, Class<?> type) {
        synchronized (SINGLETONS) {
            if (SINGLETONS[index] == null) {
                SINGLETONS[index] = newSingleton(type);
                if (index == 1) {
                    // the singletons themselves live in immortal memory
                    AREAS.put(SINGLETONS[0], SINGLETONS[1]);
                    AREAS.put(SINGLETONS[1], SINGLETONS[1]);
                }
            }
            return SINGLETONS[index];
        }
    }

    /* The singleton classes are built through their constructor with the
       fewest (all primitive) parameters, given zeros: MemoryArea.initPrimordial
       sets their size afterwards. */
    private static Object newSingleton(Class<?> type) {
        Constructor<?> best = null;
        for (Constructor<?> c : type.getDeclaredConstructors()) {
            boolean primitive = true;
            for (Class<?> p : c.getParameterTypes()) {
                primitive &= p.isPrimitive();
            }
            if (primitive && (best == null || c.getParameterCount() < best.getParameterCount())) {
                best = c;
            }
        }
        if (best == null) {
            throw new InternalError("no constructor to build " + type);
        }
        Object[] args = new Object[best.getParameterCount()];
        Class<?>[] ps = best.getParameterTypes();
        for (int i = 0; i < args.length; i++) {
            args[i] = ps[i] == boolean.class ? (Object) false
                    : ps[i] == char.class ? (Object) '\0'
                    : ps[i] == long.class ? (Object) 0L
                    : ps[i] == float.class ? (Object) 0f
                    : ps[i] == double.class ? (Object) 0d
                    : ps[i] == byte.class ? (Object) (byte) 0
                    : ps[i] == short.class ? (Object) (short) 0 : (Object) 0;
        }
        try {
            best.setAccessible(true);
            return best.newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new InternalError("cannot build " + type, e);
        }
    }

    /** Singleton i if it was built already, else null (never builds it). */
    static Object singleton(int i) {
        return SINGLETONS[i];
    }

    /** HeapMemory.instance(), initialising MemoryArea if needed. */
    public static Object heap() {
        if (SINGLETONS[0] == null) {
            try {
                Class.forName("javax.realtime.MemoryArea", true, null);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError("javax.realtime.MemoryArea");
            }
        }
        return SINGLETONS[0];
    }

    private static Class<?> scopedClass;

    /** Whether area is a javax.realtime.ScopedMemory. */
    static boolean isScoped(Object area) {
        Class<?> c = scopedClass;
        if (c == null) {
            try {
                scopedClass = c = Class.forName("javax.realtime.ScopedMemory", false, null);
            } catch (ClassNotFoundException e) {
                return false;
            }
        }
        return c.isInstance(area);
    }

    public static int arrayElementsInHeaderInBytes() {
        return LowLevelRTSJNatives.BLOCK_SIZE - Unsafe.ARRAY_BYTE_BASE_OFFSET;
    }

    public static int arrayWidthInBytes() {
        return LowLevelRTSJNatives.BLOCK_SIZE;
    }

    public static int sizeOfReferenceInBytes() {
        return Unsafe.ARRAY_OBJECT_INDEX_SCALE;
    }

    /** The objects of a cleared area are gone: forget which objects were in it. */
    public static void clearMemoryArea(Object area) {
        AREAS.removeValue(area);
        ScopedMemoryNatives.cleared(area);
        LowLevelRTSJNatives.cleared(area);
        VmThread.cleared(area);
    }

    public static boolean strictRTSJ() {
        return STRICT_RTSJ;
    }

    /** Immortal memory is not emulated here (it is the host heap): 0. */
    public static long sizeOfImmortalMemory() {
        return 0;
    }

    /** Blocks one instance of type takes: header and instance fields, rounded up. */
    public static int numBlocks(Class<?> type) {
        long bytes = HEADER;
        for (Class<?> c = type; c != null && !type.isArray(); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers())) {
                    bytes += fieldSize(f.getType());
                }
            }
        }
        int b = LowLevelRTSJNatives.BLOCK_SIZE;
        return (int) Math.max(1, (bytes + b - 1) / b);
    }

    private static int fieldSize(Class<?> t) {
        return t == long.class || t == double.class ? 8
             : t == int.class || t == float.class ? 4
             : t == short.class || t == char.class ? 2
             : t == byte.class || t == boolean.class ? 1 : Unsafe.ARRAY_OBJECT_INDEX_SCALE;
    }

    /** The area o was made in, null for the heap. */
    public static Object getMA(Object o) {
        return AREAS.get(o);
    }

    /**
     * The allocation path, after o was made by the calling thread: its
     * allocation handler sees o, then o is recorded in the current area if that
     * is scoped or immortal and counted there and against the thread's budget.
     * OutOfMemoryError (nothing counted) if o does not fit into either.
     */
    public static void allocated(Object o) {
        VmThread v = VmThread.current();
        if (v.handler != null) {
            AllocationHandlerNatives.handle(v, o);
        }
        if (v.kind == VmThread.HEAP) {
            return;
        }
        Object area = v.top();
        int blocks = ScopedMemoryNatives.blocks(o);
        if (!v.charge(area, (long) blocks * LowLevelRTSJNatives.BLOCK_SIZE)) {
            throw new OutOfMemoryError("allocation past the thread's memory budget");
        }
        if (!ScopedMemoryNatives.allocatedIn(area, o, blocks)) {
            v.charge(area, -(long) blocks * LowLevelRTSJNatives.BLOCK_SIZE);
            throw new OutOfMemoryError("allocation past the scoped memory area's size");
        }
        AREAS.put(o, area);
    }

    /** Records o, made by the stand-in itself, in area. */
    static void madeIn(Object o, Object area) {
        AREAS.put(o, area);
    }

    /** The allocation path for a multi-dimensional array: the array and the arrays in it. */
    public static void allocatedArrays(Object a) {
        allocated(a);
        if (a.getClass().getComponentType().isArray()) {
            for (Object e : (Object[]) a) {
                if (e != null) {
                    allocatedArrays(e);
                }
            }
        }
    }

    public static void setMemoryBudgets(Thread t, int maxInScope, int maxInImmortal,
                                        int maxAllocRate, boolean feasible) {
        int[] b = VmThread.of(t).budgets;
        synchronized (b) {
            b[0] = maxInScope;
            b[1] = maxInImmortal;
            b[2] = maxAllocRate;
        }
    }

    public static int getAllocatedMemory(Thread t, boolean immortal) {
        return (int) Math.min(Integer.MAX_VALUE, VmThread.of(t).allocated(immortal));
    }

    /** Marks aie pending for t and wakes t if it blocks (Thread.interrupt, not RealtimeThread's). */
    public static void setPendingAIE(Thread t, Object aie) {
        VmThread.of(t).pendingAIE = aie;
        if (aie != null) {
            com.norrerel.jamaica.vm.Agent.interrupt(t);
        }
    }

    public static Object getPendingAIE(Thread t) {
        return VmThread.of(t).pendingAIE;
    }

    /** Lets a physical range [base, base+size) be accessed (for raw-memory stand-ins). */
    public static void addAccessibleRange(long base, long size) {
        synchronized (RANGES) {
            RANGES.add(new long[] {base, size});
        }
    }

    public static boolean checkAccess(long address, long length) {
        if (SimulatedMemory.RAM.contains(address, length)) {
            return true;
        }
        synchronized (RANGES) {
            for (long[] r : RANGES) {
                if (address >= r[0] && length >= 0 && address - r[0] <= r[1] - length) {
                    return true;
                }
            }
            return false;
        }
    }

    public static int getMonitorControl(Object o) {
        Integer c = MONITOR_CONTROL.get(o);
        return c == null ? 0 : c;
    }

    public static boolean setMonitorControl(Object o, int control) {
        MONITOR_CONTROL.put(o, control);
        return true;
    }

    public static void setDefaultMonitorCeilingPri(int pri) {
        defaultMonitorCeilingPri = pri;
    }

    /** The object stays where it is (the host heap) and counts as immortal from now on. */
    public static Object makeImmortal0(Object o) {
        if (o != null) {
            heap();
            AREAS.put(o, SINGLETONS[1]);
        }
        return o;
    }
}
