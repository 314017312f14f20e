package com.norrerel.jamaica.realtime;

import javax.realtime.AbsoluteTime;
import javax.realtime.AsynchronouslyInterruptedException;
import javax.realtime.Clock;
import javax.realtime.HighResolutionTime;
import javax.realtime.MemoryArea;
import javax.realtime.RealtimeThread;
import javax.realtime.RelativeTime;
import javax.realtime.ScopedMemory;

/**
 * This utility class contains low level RTSJ helper methods for
 * memory areas, reference conversion and waiting.
 */
public class LowLevelRTSJ {

    /**
     * Return the number of bytes in a block in block backed memory
     * such as ScopedMemory.
     *
     * @return the size of a block of memory in bytes
     */
    public static native int blockSize();

    /**
     * Set whether the current thread is denied heap allocation.
     */
    public static native boolean setIsNoHeapThread(boolean heapAllocationDenied);

    /**
     * Return the memory area in which allocations are currently done.
     *
     * @return the MemoryArea in which allocations are currently done
     */
    public static native MemoryArea getMemoryArea();

    /**
     * Internal wait method used by the public library waitFor methods.
     *
     * @param monitor the object monitor
     * @param clock the clock which is the time reference
     * @param millis the required number of ms
     * @param remainderns the required number of ns
     * @param absolute true if an absolute wakeup is used, false otherwise
     *
     * @return the result of the native wait
     *
     * @exception InterruptedException if thread is interrupted
     * @exception IllegalArgumentException if time arguments is not correct
     */
    public static boolean wait(Object monitor, Clock clock, long millis, int remainderns,
                        boolean absolute) throws InterruptedException {
        // Whole milliseconds go in millis and only the sub-millisecond part in remainderns, so 1.5
        // ms is passed as millis 1 and remainderns 500000. Anything outside these ranges is
        // rejected before the native call.
        if (millis < 0 || remainderns < 0 || remainderns > 999999)
            throw new IllegalArgumentException("timeout not in range (ms>=0,999999>=ns>=0)");

        // The absolute flag is passed through unchanged, so the native call decides whether millis
        // and remainderns are a deadline or a duration.
        return wait0(monitor, clock, millis, remainderns, absolute);
    }

    /**
     * Native wait used by wait.
     *
     * @param monitor the object monitor
     * @param clock the clock which is the time reference
     * @param millis the required number of ms
     * @param remainderns the required number of ns
     * @param absolute true if an absolute wakeup is used, false otherwise
     *
     * @return the result of the native wait
     *
     * @exception InterruptedException if thread is interrupted
     */
    private static native boolean wait0(Object monitor, Clock clock, long millis,
                        int remainderns, boolean absolute) throws InterruptedException;

    /**
     * Throw a pending AsynchronouslyInterruptedException, if any.
     *
     * @exception AsynchronouslyInterruptedException if schedulable was interrupted
     */
    public static native void throwPendingAsynchronouslyInterruptedException() throws AsynchronouslyInterruptedException;

    /**
     * Cast the reference to integer.
     *
     * @param a the reference
     * @return integer
     */
    public static native int obj2int(Object a);

    /**
     * Returns the object reference for the integer a, or null if
     * there is none.
     *
     * @param a the reference
     * @return the object reference
     */
    public static native Object int2obj(int a);

    /**
     * Transform a number of blocks into a number of bytes.  If the
     * number of blocks is -1 the long value -1 is returned.
     *
     * @param blocks the number of blocks
     * @return number of bytes for this number of blocks
     */
    public static long blocks2bytes(int blocks) {
        if (blocks == -1) return -1L;
        // The cast to long comes before the multiply so that a large block count does not overflow
        // int. For example, with a block size of 64, 3 blocks give 192 bytes.
        return ((long)blocks)*LowLevelRTSJ.blockSize();
    }

    /**
     * Transform a number of bytes into a number of blocks, rounding down.
     * -1 stays -1; results above Integer.MAX_VALUE are clamped.
     *
     * @param sizeInBytes the number of bytes
     * @return number of blocks for this number of bytes
     */
    public static int bytes2blocks(long sizeInBytes) {
        if (sizeInBytes == -1L) return -1;
        // Integer division rounds down, so with a block size of 64, 130 bytes give 2 blocks.
        long l = sizeInBytes/blockSize();
	// A count that does not fit in an int is clamped to Integer.MAX_VALUE rather than wrapping
	// when cast.
	if (l > Integer.MAX_VALUE) return Integer.MAX_VALUE;
	return (int)l;
    }

    /**
     * Is the object allocation for this type of memory allowed
     * by demands of the specification.
     *
     * @param newObject the new object to check
     * @return true if the object may be used in the memory area
     */
    public static boolean isAssignable(Object newObject) {
        // The accepting area is the current thread's allocation area.
        return isAssignableHelper(newObject, RealtimeThread.getCurrentMemoryArea());
    }

    /**
     * Is the assigment allowed for memory demands of the specification.
     *
     * @param newObject the new object to check
     * @param curMemoryArea the current memory area
     * @return true if the object may be used in the memory area
     */
    private static boolean isAssignableHelper(Object newObject, MemoryArea curMemoryArea) {
        MemoryArea newMemoryArea = MemoryArea.getMemoryArea(newObject);

        // same area or a non-scoped current area always accepted
        if (curMemoryArea == newMemoryArea || !(curMemoryArea instanceof ScopedMemory))
            return true;

        // scoped can only assign to same or outer scope
        if (newMemoryArea instanceof ScopedMemory) {
            // is it reverse Ancestor
            return isAncestor(curMemoryArea, (ScopedMemory)newMemoryArea);
        } else
            return false;
    }

    /**
     * Compares the accepting memory scope scope with the
     * scope of the storing memory scope.
     *
     * @param acceptingMScope the memory scope region that shall be
     *                        compared with the storing scope.
     *
     * @param target the memory area object to be stored
     * @return true iff target is acceptingMScope or has
     *              the accepting scope as ancestor.
     */
    public static boolean isAncestor(MemoryArea acceptingMScope, ScopedMemory target) {
        // This walks outward through the parent chain of target and stops at the accepting scope
        // or at the end of the chain.
        while (target != null && target != acceptingMScope)
            target = target.getParent();
        // This is true only when the walk stopped at acceptingMScope, which includes target being
        // acceptingMScope itself.
        return target == acceptingMScope;
    }

    /**
     * A low level version of the sleep method.
     *
     * @param monitorObject the monitor object
     * @param clock   in which clock the time shall be waited
     * @param time    the amount of time that sleep shall wait
     *
     * @return the result of the wait, false for a zero relative time
     */
    public static boolean waitFor(Object monitorObject, Clock clock, HighResolutionTime time)
                    throws InterruptedException {
        // Both parts are read once up front because both branches pass them to wait.
        long ms = time.getMilliseconds();
        int ns = time.getNanoseconds();

        // Absolute times skip the sign checks below and go straight to the range check in wait.
        if (time instanceof AbsoluteTime) {
            return wait(monitorObject, clock, ms, ns, true);
        } else if (time instanceof RelativeTime) {
            // A negative relative time throws, and a zero relative time returns false without
            // waiting.
            if (ms < 0 || (ms == 0 && ns < 0))
                throw new IllegalArgumentException("sleep called with negative relative time argument");
            else if (ms > 0 || (ms == 0 && ns > 0))
                return wait(monitorObject, clock, ms, ns, false);
            else
                return false;
        } else
            throw new IllegalArgumentException("sleep called with a time argument that is neither AbsoluteTime nor RelativeTime");
    }

}
