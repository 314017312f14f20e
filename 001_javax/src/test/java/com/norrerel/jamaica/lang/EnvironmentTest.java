/*
 * Checks that Environment.getenv gives the same value as System.getenv for PATH and throws
 * NullPointerException for a null name.
 */
package com.norrerel.jamaica.lang;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EnvironmentTest {

    @Test
    public void getenvReadsTheProcessEnvironment() {
        assertEquals(System.getenv("PATH"), Environment.getenv("PATH"));
    }

    @Test(expected = NullPointerException.class)
    public void nullNameIsRefused() {
        Environment.getenv(null);
    }
}
