/*
 * Hands out primitive arrays and rejects any that Debug.isTreeArray flags. Direct factories throw
 * OutOfMemoryError for a flagged array. Pooled factories reuse arrays from free lists keyed by
 * element type and length. Each unflagged pooled array gets a MyRecycler, whose recycle puts the
 * array back on its list. Both taking and returning lock the per-type TreeMap.
 */
package com.norrerel.jamaica.lang;

import java.lang.reflect.Array;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeMap;

public class ContiguousArrays {
    /**
     * The constructor adds the recycler to _refs_, and the set keeps a strong reference until
     * recycle removes it.
     */
    static class MyRecycler extends Recycler<Object> {
        static {
            // preload the classes used by recycle
            Class<?> treeMapClass = TreeMap.class;
            Class<?> linkedListClass = LinkedList.class;
            Class<?> internalErrorClass = InternalError.class;
        }

        MyRecycler(Object a) {
            super(a);
            _refs_.add(this);
        }
        public void recycle(Object o) {
            _refs_.remove(this);
            
            // For an int[] this gives Integer.TYPE, one of the eight keys put into _pools_ by the
            // static initializer.
            Class<?> cl = o.getClass().getComponentType();
            TreeMap<Integer, LinkedList<Object>> pool = _pools_.get(cl);
            synchronized (pool) {
                if ( cl == Boolean.TYPE ) {
                    // The list for this length already exists, because newArrayPooled creates it
                    // before handing out an array of that size.
                    pool.get(((boolean[])o).length).add(o);
                } else if ( cl == Byte.TYPE ) {
                    pool.get(((byte[])o).length).add(o);
                } else if ( cl == Character.TYPE ) {
                    pool.get(((char[])o).length).add(o);
                } else if ( cl == Short.TYPE ) {
                    pool.get(((short[])o).length).add(o);
                } else if ( cl == Integer.TYPE ) {
                    pool.get(((int[])o).length).add(o);
                } else if ( cl == Float.TYPE ) {
                    pool.get(((float[])o).length).add(o);
                } else if ( cl == Long.TYPE ) {
                    pool.get(((long[])o).length).add(o);
                } else if ( cl == Double.TYPE ) {
                    pool.get(((double[])o).length).add(o);
                } else {
                    throw new InternalError("unexpected elementType");
                }
            }
        }
    }

    /**
     * Holds every recycler whose array is currently handed out; its wrapper tolerates concurrent
     * add and remove.
     */
    private static Set<MyRecycler> _refs_
        = Collections.synchronizedSet(new HashSet<MyRecycler>());


    /**
     * Maps element type to array length to free arrays. The outer map is filled once in the static
     * initializer and only read after that.
     */
    private static HashMap<Class,TreeMap<Integer,LinkedList<Object>>> _pools_
        = new HashMap<Class,TreeMap<Integer,LinkedList<Object>>>();

    static {
        _pools_.put(Boolean.TYPE,new TreeMap<Integer,LinkedList<Object>>());
        _pools_.put(Byte.TYPE,new TreeMap<Integer,LinkedList<Object>>());
        _pools_.put(Character.TYPE,new TreeMap<Integer,LinkedList<Object>>());
        _pools_.put(Short.TYPE,new TreeMap<Integer,LinkedList<Object>>());
        _pools_.put(Integer.TYPE,new TreeMap<Integer,LinkedList<Object>>());
        _pools_.put(Float.TYPE,new TreeMap<Integer,LinkedList<Object>>());
        _pools_.put(Long.TYPE,new TreeMap<Integer,LinkedList<Object>>());
        _pools_.put(Double.TYPE,new TreeMap<Integer,LinkedList<Object>>());
    }
    
    
    public static byte[] newByteArray(int size) {
        return contiguousOrError(new byte[size]);
    }
    public static boolean[] newBooleanArray(int size) {
        return contiguousOrError(new boolean[size]);
    }
    public static short[] newShortArray(int size) {
        return contiguousOrError(new short[size]);
    }
    public static char[] newCharArray(int size) {
        return contiguousOrError(new char[size]);
    }
    public static int[] newIntArray(int size) {
        return contiguousOrError(new int[size]);
    }
    public static float[] newFloatArray(int size) {
        return contiguousOrError(new float[size]);
    }
    public static long[] newLongArray(int size) {
        return contiguousOrError(new long[size]);
    }
    public static double[] newDoubleArray(int size) {
        return contiguousOrError(new double[size]);
    }
    
    /**
     * Returns the same array unchanged unless it is flagged. Being generic lets each typed factory
     * keep its static array type.
     */
    private static <T> T contiguousOrError(T a) {
        if ( Debug.isTreeArray(a) ) {
            throw new OutOfMemoryError("Allocation of contiguous array "
                                       + "failed due to fragmented heap.  " +
                                       "Try to increase the initial heap size " +
                                       "or ensure that allocation is " +
                                       "performed early during " +
                                       "startup.");
        }
        return a;
    }
    
    public static boolean[] newBooleanArrayPooled(int size) {
        return (boolean[])newArrayPooled(Boolean.TYPE,size);
    }
    public static byte[] newByteArrayPooled(int size) {
        return (byte[]) newArrayPooled(Byte.TYPE, size);
    }
    public static char[] newCharArrayPooled(int size) {
        return (char[])newArrayPooled(Character.TYPE, size);
    }
    public static short[] newShortArrayPooled(int size) {
        return (short[])newArrayPooled(Short.TYPE, size);
    }
    public static int[] newIntegerArrayPooled(int size) {
        return (int[]) newArrayPooled(Integer.TYPE, size);
    }
    public static float[] newFloatArrayPooled(int size) {
        return (float[]) newArrayPooled(Float.TYPE, size);
    }
    public static long[] newLongArrayPooled(int size) {
        return (long[]) newArrayPooled(Long.TYPE, size);
    }
    public static double[] newDoubleArrayPooled(int size) {
        return  (double[]) newArrayPooled(Double.TYPE, size);
    }
    
    /**
     * Takes the head of the free list for this length, or allocates a new array if the list is
     * empty. An unflagged result gets a recycler and is returned. A flagged result is dropped and
     * System.gc is called, up to three times. If the result is still flagged when trials reaches
     * 3, that fourth array is returned as is. The method is synchronized on the class, while
     * recycle locks only the pool.
     */
    private static synchronized Object newArrayPooled(Class<?> elementType, int size) {
        Object a = null;
        TreeMap<Integer,LinkedList<Object>> pool = _pools_.get(elementType);
        int trials = 0;
        while ( a == null ) {
            synchronized (pool) {
                LinkedList<Object> list = pool.get(size);
                // The first request for a length creates its list, which is what lets recycle
                // later call pool.get(length) without a null check.
                if ( list == null ) {
                    list = new LinkedList<Object>();
                    pool.put(size, list);
                }
                a = list.isEmpty() ? Array.newInstance(elementType, size)
                    : list.remove();
            }
            if ( !Debug.isTreeArray(a) ) {
                new MyRecycler(a);
            } else {
                // retry after a GC a few times, then give up and return the tree array
                if ( trials < 3 ) {
                    System.gc();
                } else {
                    // This array gets no recycler, so it is never returned to the pool.
                    return a;
                }
                // A flagged array is not put back on any list, whether it was reused or newly
                // allocated.
                a = null;
                trials++;
            }
        }
        return a;
    }
}
