package com.norrerel.jamaica.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class AllocationHandlerTest {

    @Test
    public void objectSizeGrowsWithLengthAndPartialGCAnswers() {
        assertTrue(AllocationHandler.getObjectSize(new long[100]) > AllocationHandler.getObjectSize(new long[10]));
        assertTrue(AllocationHandler.partialGC(0.0));
        try {
            AllocationHandler.partialGC(1.5);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("fraction=1.5", e.getMessage());
        }
    }
}
