/*
 * Checks that ContiguousArrays returns arrays of the requested length and that a pooled byte
 * array, once given to the recycler held in the private static field _refs_, is handed out again
 * by the next request of the same size, and only by that one.
 */
package com.norrerel.jamaica.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;
import java.util.Set;

import org.junit.Test;

public class ContiguousArraysTest {

    @Test
    @SuppressWarnings("unchecked")
    public void handsOutAndTakesBackArrays() throws Exception {
        assertEquals(7, ContiguousArrays.newDoubleArray(7).length);
        byte[] a = ContiguousArrays.newByteArrayPooled(16);
        // Two requests while both arrays are still live must yield distinct arrays.
        byte[] b = ContiguousArrays.newByteArrayPooled(16);
        assertEquals(16, a.length);
        assertNotSame(a, b);
        // the VM hands an unreachable pooled array to its recycler: done here by hand
        Field refs = ContiguousArrays.class.getDeclaredField("_refs_");
        refs.setAccessible(true);
        // The field is static, hence get(null); the test takes the set's first element as the
        // recycler.
        Recycler<Object> r = (Recycler<Object>) ((Set<?>) refs.get(null)).iterator().next();
        r.recycle(a);
        assertSame(a, ContiguousArrays.newByteArrayPooled(16));
        // The recycled array was used up by the previous request, so this one gets a new array.
        assertNotSame(a, ContiguousArrays.newByteArrayPooled(16));
    }
}
