/*
 * Stand-in for the Jamaica VM's natives of javax.realtime.ScopedMemory
 * (001_javax) and for the VM's book-keeping of what a scope holds. A scope's
 * backing blocks are counted against the scoped-memory pool of
 * -Djamaica.scopedMemorySize bytes (no limit when unset); objects still live
 * on the host heap. An object made in a scope or in immortal memory (see
 * MemoryAreaNatives.allocated) is counted in the area's consumed blocks, if
 * it fits into a scope's size, and, if it is in a scope and its class has a
 * finalizer, put on the scope's finalize list, which ScopedMemory drains at
 * the last exit.
 */
package com.norrerel.jamaica.vm.natives;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import sun.misc.Unsafe;

public final class ScopedMemoryNatives {

    private ScopedMemoryNatives() {
    }

    /** alloc results, as ScopedMemory reads them. */
    private static final int OK = 0, OUT_OF_MEMORY = 3;

    /** Blocks in the scoped-memory pool. */
    private static final long POOL = Long.getLong("jamaica.scopedMemorySize", Long.MAX_VALUE)
                                     / LowLevelRTSJNatives.BLOCK_SIZE;

    /** Blocks of the pool given to scopes. */
    private static long reserved;

    private static Field numBlocks, allocatedBlocks, finalize, nodeObject, nodeNext;
    private static Constructor<?> newNode;

    /** Reserves numBlocks backing blocks for the scope self. */
    public static int alloc(Object self, int numBlocks) {
        synchronized (ScopedMemoryNatives.class) {
            if (numBlocks > POOL - reserved) {
                return OUT_OF_MEMORY;
            }
            reserved += numBlocks;
        }
        fields();
        setInt(ScopedMemoryNatives.numBlocks, self, numBlocks);
        return OK;
    }

    /** Gives the backing blocks of the scope self back to the pool. */
    public static void free(Object self) {
        fields();
        int n = getInt(numBlocks, self);
        setInt(numBlocks, self, 0);
        synchronized (ScopedMemoryNatives.class) {
            reserved -= n;
        }
    }

    /**
     * Object o of the given blocks was made in area (scoped or immortal):
     * counts it, and keeps it for finalization if it is in a scope and has a
     * finalizer; false, counting nothing, if it does not fit into the scope.
     */
    static boolean allocatedIn(Object area, Object o, int blocks) {
        boolean scoped = MemoryAreaNatives.isScoped(area);
        fields();
        synchronized (COUNTS) {
            int used = getInt(allocatedBlocks, area);
            if (scoped && blocks > getInt(numBlocks, area) - used) {
                return false;
            }
            setInt(allocatedBlocks, area, used + blocks);
            if (scoped && HAS_FINALIZER.get(o.getClass())) {
                try {
                    Object node = newNode.newInstance();
                    MemoryAreaNatives.madeIn(node, area);
                    nodeObject.set(node, o);
                    nodeNext.set(node, LowLevelRTSJNatives.int2obj(finalize.getInt(area)));
                    finalize.setInt(area, LowLevelRTSJNatives.obj2int(node));
                } catch (ReflectiveOperationException e) {
                    throw new InternalError(e);
                }
            }
        }
        return true;
    }

    /** The area was cleared: nothing is consumed in it any more. */
    public static void cleared(Object area) {
        if (MemoryAreaNatives.isScoped(area)) {
            fields();
            synchronized (COUNTS) {
                setInt(allocatedBlocks, area, 0);
            }
        }
    }

    /** Lock of the areas' consumed blocks and finalize lists. */
    private static final Object COUNTS = new Object();

    /** Blocks an instance of a class takes. */
    private static final ClassValue<Integer> BLOCKS = new ClassValue<Integer>() {
        @Override
        protected Integer computeValue(Class<?> type) {
            return MemoryAreaNatives.numBlocks(type);
        }
    };

    /** Blocks o takes: header and fields, or header and elements. */
    static int blocks(Object o) {
        Class<?> c = o.getClass();
        if (!c.isArray()) {
            return BLOCKS.get(c);
        }
        Class<?> e = c.getComponentType();
        long width = e == long.class || e == double.class ? 8
                   : e == int.class || e == float.class ? 4
                   : e == short.class || e == char.class ? 2
                   : e == byte.class || e == boolean.class ? 1 : Unsafe.ARRAY_OBJECT_INDEX_SCALE;
        long bytes = Unsafe.ARRAY_BYTE_BASE_OFFSET + width * Array.getLength(o);
        int b = LowLevelRTSJNatives.BLOCK_SIZE;
        return (int) ((bytes + b - 1) / b);
    }

    /** Whether a class declares a finalizer other than Object's. */
    private static final ClassValue<Boolean> HAS_FINALIZER = new ClassValue<Boolean>() {
        @Override
        protected Boolean computeValue(Class<?> type) {
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                try {
                    c.getDeclaredMethod("finalize");
                    return true;
                } catch (NoSuchMethodException e) {
                    // look further up
                }
            }
            return false;
        }
    };

    private static synchronized void fields() {
        if (finalize == null) {
            try {
                Class<?> area = Class.forName("javax.realtime.MemoryArea", false, null);
                Class<?> node = Class.forName("javax.realtime.FinalizeNode", true, null);
                numBlocks = accessible(area.getDeclaredField("numBlocks"));
                allocatedBlocks = accessible(area.getDeclaredField("allocatedBlocks"));
                nodeObject = accessible(node.getDeclaredField("object"));
                nodeNext = accessible(node.getDeclaredField("next"));
                newNode = node.getDeclaredConstructor();
                newNode.setAccessible(true);
                finalize = accessible(Class.forName("javax.realtime.ScopedMemory", false, null)
                                      .getDeclaredField("finalize"));
            } catch (ReflectiveOperationException e) {
                throw new InternalError(e);
            }
        }
    }

    private static Field accessible(Field f) {
        f.setAccessible(true);
        return f;
    }

    private static int getInt(Field f, Object o) {
        try {
            return f.getInt(o);
        } catch (IllegalAccessException e) {
            throw new InternalError(e);
        }
    }

    private static void setInt(Field f, Object o, int v) {
        try {
            f.setInt(o, v);
        } catch (IllegalAccessException e) {
            throw new InternalError(e);
        }
    }
}
