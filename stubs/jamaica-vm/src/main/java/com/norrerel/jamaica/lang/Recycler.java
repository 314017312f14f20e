/*
 * Stand-in for the Jamaica VM's GC hook com.norrerel.jamaica.lang.Recycler:
 * in the VM, the collector hands an unreachable referent to recycle(T)
 * instead of freeing it. HotSpot cannot resurrect objects, so this stand-in
 * never calls recycle(T): the referent is simply collected (callers such as
 * ContiguousArrays then allocate fresh arrays instead of reusing pooled ones).
 */
package com.norrerel.jamaica.lang;

public abstract class Recycler<T> {

    protected Recycler(T referent) {
    }

    /** Called by the VM with the unreachable referent (never on HotSpot). */
    public abstract void recycle(T referent);
}
