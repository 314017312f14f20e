/*
 * Checks that AccessCheck.checkAccess lets some members through and throws IllegalAccessException
 * for others, giving it each member's modifiers and its declaring class for both class arguments.
 * Allowed members are checked directly, so an unexpected exception fails the test; each refused
 * member must throw, with a message ending in " is not accessible from " and the test class name.
 */
package com.norrerel.jamaica;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;

import org.junit.Test;

public class AccessCheckTest {

    private int own;

    static class Other {
        private int secret;
    }

    /**
     * The intersection bound lets one helper take both Field and Method: Member supplies
     * getModifiers and getDeclaringClass, and the same object is passed on as an AccessibleObject.
     */
    private static <M extends java.lang.reflect.AccessibleObject & Member> void check(M m) throws IllegalAccessException {
        AccessCheck.checkAccess(m, m.getModifiers(), m.getDeclaringClass(), m.getDeclaringClass());
    }

    @Test
    public void allowsAndRefusesAsWritten() throws Exception {
        check(AccessCheckTest.class.getDeclaredField("own"));          // private, of the caller
        Method clone = Object.class.getDeclaredMethod("clone");
        check(clone);                                                  // protected, of a superclass
        Field[] refused = {Other.class.getDeclaredField("secret"),     // private, of another class
                           AccessCheck.class.getDeclaredField("instance")}; // package access, other class loader
        for (Field f : refused) {
            try {
                check(f);
                // fail throws AssertionError, which the IllegalAccessException catch below does
                // not intercept, so a refused member that is let through ends the test.
                fail(f.toString());
            } catch (IllegalAccessException e) {
                assertTrue(e.getMessage().endsWith(" is not accessible from " + AccessCheckTest.class.getName()));
            }
        }
    }
}
