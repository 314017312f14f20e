package com.norrerel.jamaica.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class EnvironmentTest {

    @Test
    public void getenvReadsTheProcessEnvironment() {
        assertEquals(System.getenv("PATH"), Environment.getenv("PATH"));
        assertNull(Environment.getenv("NO_SUCH_VARIABLE_" + System.nanoTime()));
    }

    @Test(expected = NullPointerException.class)
    public void nullNameIsRefused() {
        Environment.getenv(null);
    }
}
