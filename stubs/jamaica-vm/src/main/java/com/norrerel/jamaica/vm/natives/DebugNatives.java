/*
 * Stand-in for the Jamaica VM's natives of com.norrerel.jamaica.lang.Debug
 * (001_javax), on a plain JDK.
 */
package com.norrerel.jamaica.vm.natives;

public final class DebugNatives {

    private DebugNatives() {
    }

    // ---- time: the raw counter is System.nanoTime; a CPU cycle is a ns of thread CPU time

    public static long nativeGetRawHighPrecisionTime() {
        return System.nanoTime();
    }

    public static long nativeGetExecutionTime(Thread t) {
        return VmThread.cpuTimeNanos(t);
    }

    public static long nativeGetTotalExecutionTime(Thread t) {
        return VmThread.cpuTimeNanos(t);
    }
}
