/*
 * Stand-in for the Jamaica VM's natives of com.norrerel.jamaica.lang.CpuTime
 * (001_javax). The stand-in's CPU cycle is the host's nanosecond of thread CPU
 * time, so the rate is 10^6 cycles per ms (the agent sets jamaica.cpu_mhz=1000).
 */
package com.norrerel.jamaica.vm.natives;

public final class CpuTimeNatives {

    private CpuTimeNatives() {
    }

    public static long nativeGetCpuRate() {
        return 1000000L;
    }

    /** Fills time (a RelativeTime) with t's CPU time; false if the host has none. */
    public static boolean nativeGetAccurateCpuTime(Thread t, Object time) {
        if (!java.lang.management.ManagementFactory.getThreadMXBean().isThreadCpuTimeSupported()) {
            return false;
        }
        long ns = VmThread.cpuTimeNanos(t);
        try {
            time.getClass().getMethod("set", long.class, int.class)
                .invoke(time, ns / 1000000L, (int) (ns % 1000000L));
        } catch (ReflectiveOperationException e) {
            throw new InternalError(e);
        }
        return true;
    }
}
