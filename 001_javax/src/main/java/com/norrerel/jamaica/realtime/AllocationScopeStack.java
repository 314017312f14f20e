/*
 * Wraps native calls that report the depth of a stack of allocation contexts, reset it, read an
 * outer entry, and push or pop an entry. The VM side represents HeapMemory by null. For that
 * reason, push and pop map HeapMemory.instance() to null on the way in, and push, pop and getOuter
 * map a null result back to HeapMemory.instance().
 */
package com.norrerel.jamaica.realtime;

import javax.realtime.HeapMemory;
import javax.realtime.MemoryArea;

public final class AllocationScopeStack {

    private AllocationScopeStack() {
    }

    public static native int getDepth();

    public static native int reset(int newDepth);

    public static MemoryArea getOuter(int i) {
	return null2heapMem(getOuter0(i));
    }

    public static MemoryArea push(MemoryArea allocationContext) {
	return null2heapMem(push0(heapMem2null(allocationContext)));
    }

    public static MemoryArea pop(MemoryArea oldAllocationContext) {
	return null2heapMem(pop0(heapMem2null(oldAllocationContext)));
    }

    private static MemoryArea heapMem2null(MemoryArea alloc) {
	/* The VM code represents the non-scoped allocation context
	   by a null reference, so the HeapMemory is passed on as null. */
	return alloc == HeapMemory.instance() ? null : alloc;
    }

    public static MemoryArea null2heapMem(MemoryArea alloc) {
	return alloc == null ? HeapMemory.instance() : alloc;
    }

    static native MemoryArea getOuter0(int i);
    private static native MemoryArea pop0(MemoryArea oldAllocationContext);
    private static native MemoryArea push0(MemoryArea allocationContext);

}
