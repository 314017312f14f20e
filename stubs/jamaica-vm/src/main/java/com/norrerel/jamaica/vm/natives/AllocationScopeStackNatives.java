/*
 * Stand-in for the Jamaica VM's natives of
 * com.norrerel.jamaica.realtime.AllocationScopeStack (001_javax): the calling
 * thread's allocation-scope stack, kept in VmThread. null stands for the heap.
 */
package com.norrerel.jamaica.vm.natives;

public final class AllocationScopeStackNatives {

    private AllocationScopeStackNatives() {
    }

    public static int getDepth() {
        return VmThread.current().depth();
    }

    /** Sets the depth, returns the old one; entries above stay for a later reset. */
    public static int reset(int newDepth) {
        return VmThread.current().reset(newDepth);
    }

    /** Entry i, null (the heap) when i is not below the depth. */
    public static Object getOuter0(int i) {
        return VmThread.current().get(i);
    }

    /** Undoes a push0: the popped area goes, the token push0 returned comes back. */
    public static Object pop0(Object oldAllocationContext) {
        return VmThread.current().pop(oldAllocationContext);
    }

    /** Puts area on top; returns the entry it overwrote, the token for pop0. */
    public static Object push0(Object allocationContext) {
        return VmThread.current().push(allocationContext);
    }
}
