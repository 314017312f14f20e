/*
 * Contract checks that throw java.lang.Error when a condition is false, grouped as require, ensure
 * and check overloads taking up to six booleans. Error is unchecked, so callers need no throws
 * clause, and catch (Exception) blocks do not intercept it. The caller evaluates every argument
 * before the call, so all condition expressions run even when an earlier one is already false.
 */
package com.norrerel.util;

/**
 * <p>This class/package contains some support for programming
 * <em>by contract</em>, like assertions that generate java.lang.Error.</p>
 * 
 * <p>Thoughts:
 * <dl><dt>Design by Contract</dt><dd</dd>
 * <dt>Assertions</dt><dd</dd>
 * <dt>Types</dt><dd</dd>
 * <dt>...</dt><dd</dd>
 * </dl></p>
 */	
public class Assertions {

    /**
     * The require messages number the failing argument. The arguments are tested left to right, so
     * require(true, false, false) reports "require-condition2 failed!", the first false one.
     */
    public static void require(boolean c) { 
        if(!c) throw new Error("require-condition"+1+" failed!"); 
    }
    public static void require(boolean c, boolean c2) { 
        if(!c) throw new Error("require-condition"+1+" failed!"); 
        if(!c2) throw new Error("require-condition"+2+" failed!"); 
    }
    public static void require(boolean c, boolean c2, boolean c3) {
        if(!c) throw new Error("require-condition"+1+" failed!"); 
        if(!c2) throw new Error("require-condition"+2+" failed!"); 
        if(!c3) throw new Error("require-condition"+3+" failed!"); 
    }
    public static void require(boolean c, boolean c2, boolean c3, boolean c4) {
        if(!c) throw new Error("require-condition"+1+" failed!"); 
        if(!c2) throw new Error("require-condition"+2+" failed!"); 
        if(!c3) throw new Error("require-condition"+3+" failed!"); 
        if(!c4) throw new Error("require-condition"+4+" failed!"); 
    }
    public static void require(boolean c, boolean c2, boolean c3, boolean c4, boolean c5) {
        if(!c) throw new Error("require-condition"+1+" failed!"); 
        if(!c2) throw new Error("require-condition"+2+" failed!"); 
        if(!c3) throw new Error("require-condition"+3+" failed!"); 
        if(!c4) throw new Error("require-condition"+4+" failed!"); 
        if(!c5) throw new Error("require-condition"+5+" failed!"); 
    }

    /**
     * The ensure messages do not say which condition failed. Adding the char ' ' to the string
     * yields "ensure-condition failed!".
     */
    public static void ensure(boolean c) { 
        if(!c) throw new Error("ensure-condition"+' '+"failed!"); 
    }
    public static void ensure(boolean c1, boolean c2) { 
        if(c1 && c2) return;
        throw new Error("ensure-condition"+' '+"failed!"); 
    }
    public static void ensure(boolean c1, boolean c2, boolean c3) { 
        if(c1 && c2 && c3) return;
        throw new Error("ensure-condition"+' '+"failed!"); 
    }
    public static void ensure(boolean c1, boolean c2, boolean c3, boolean c4) { 
        if(c1 && c2 && c3 && c4) return;
        throw new Error("ensure-condition"+' '+"failed!"); 
    }
    public static void ensure(boolean c1, boolean c2, boolean c3, boolean c4, boolean c5) {
        if(c1 && c2 && c3 && c4 && c5) return;
        throw new Error("ensure-condition"+' '+"failed!"); 
    }
    public static void ensure(boolean c1, boolean c2, boolean c3, boolean c4, boolean c5, boolean c6) {
        if(c1 && c2 && c3 && c4 && c5 && c6) return;
        throw new Error("ensure-condition"+' '+"failed!"); 
    }

    /**
     * The check overloads give the same message whichever argument is false, so a caller that
     * needs to know the culprit must use single-condition calls.
     */
    public static void check(boolean c) { 
        if(!c) throw new java.lang.Error("check-condition"+' '+"failed!"); 
    }
    public static void check(boolean c1, boolean c2) { 
        if(c1 && c2) return;
        throw new java.lang.Error("check-condition"+' '+"failed!"); 
    }
    public static void check(boolean c1, boolean c2, boolean c3) {
        if(c1 && c2 && c3) return;
        throw new java.lang.Error("check-condition"+' '+"failed!"); 
    }
    public static void check(boolean c1, boolean c2, boolean c3, boolean c4) {
        if(c1 && c2 && c3 && c4) return;
        throw new java.lang.Error("check-condition"+' '+"failed!"); 
    }

}
