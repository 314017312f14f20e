/*
 * List helpers: walking a list or array with an early stop, listing all pairs of an array, and
 * building every tuple that takes one element from each of several lists.
 */
package com.norrerel.util;

import java.util.ArrayList;
import java.util.List;

public class ListHelper
{
    /**
     * Visits in index order and stops at the first visit that returns false.
     */
    public static <T> void walkList(
        List<T> list, Visitor<T> visitor)
    {
        for (int i = 0; i < list.size(); i++) {
            if (!visitor.visit(list.get(i))) {
                break;
            }
        }
    }

    public static <T> void walkList(
        T[] array, Visitor<T> visitor)
    {
        for (T elem : array) {
            if (!visitor.visit(elem)) {
                break;
            }
        }
    }

    public static <T> ArrayList<Object[]> combinations2(List<T> list) {
        return combinations2(list.toArray());
    }
    
    /**
     * Returns every pair (earlier, later) in index order, e.g. [a,b,c] gives (a,b),(a,c),(b,c);
     * null for a null array or fewer than two elements.
     */
    public static <T> ArrayList<Object[]> combinations2(Object[] array) {
        ArrayList<Object[]> value = null;
        
        if (array != null) {
            int l = array.length;
            if (l > 1) {
                int max = l-1;
                value = new ArrayList<Object[]>();
                for (int i0 = 0; i0 < max; i0++) {
                    Object v = array[i0];
                    for (int i1 = i0+1; i1 < l; i1++) {
                        value.add(new Object[] { v, array[i1] });
                    }
                }
            }
        }
        return value;
    }

    /**
     * The first list seeds one-element tuples, and each later list extends every tuple so far by
     * each of its elements, so [[1,2],[x,y]] gives [1,x],[2,x],[1,y],[2,y]. Null for a null or
     * empty array; an empty list once any list is empty.
     */
    public static <T> ArrayList<Object[]> distribute(List<T>[] lists) {
        ArrayList<Object[]> value = null;
        
        if (lists != null) {
            int l = lists.length;
            for (int i = 0; i < l; i++) {
                List<T> elems = lists[i];
                ArrayList<Object[]> newv = new ArrayList<Object[]>();
                for (T elem : elems) {
                    if (i == 0) {
                        newv.add(new Object[] { elem });
                    } else {
                        for (Object[] xs : value) {
                            Object[] join = new Object[i+1];
                            System.arraycopy(xs, 0, join, 0, i);
                            join[i] = elem;
                            newv.add(join);
                        }
                    }
                }
                value = newv;
            }
        }
        return value;
    }

}
