/*
 * Stand-in for the Jamaica VM's natives of javax.realtime.Affinity (001_javax),
 * and the VM's per-thread affinity store behind the AffinityAccessor the VM
 * registers at start-up (see com.norrerel.jamaica.vm.Agent). Jamaica CPU i is
 * system CPU i; the predefined sets are each single CPU and, last, all CPUs.
 * A plain JDK cannot bind a thread to CPUs, so setting only records.
 */
package com.norrerel.jamaica.vm.natives;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;
import java.util.WeakHashMap;

public final class AffinityNatives {

    private AffinityNatives() {
    }

    private static final Map<Thread, Object> AFFINITY = new WeakHashMap<>();

    public static int getSystemCpuId(int id) {
        return id;
    }

    /** Set i: CPU i alone (when there are several), then all CPUs; false past the last. */
    public static boolean getPredefinedCpuSet(int i, boolean[] buffer) {
        int n = buffer.length;
        if (n > 1 && i < n) {
            Arrays.fill(buffer, false);
            buffer[i] = true;
            return true;
        }
        if (i == (n > 1 ? n : 0)) {
            Arrays.fill(buffer, true);
            return true;
        }
        return false;
    }

    /** The CPU the caller last ran on (field 39 of /proc/thread-self/stat), -1 if unknown. */
    public static int getCurrentProcessorNative() {
        try {
            String s = new String(Files.readAllBytes(Paths.get("/proc/thread-self/stat")));
            String[] f = s.substring(s.lastIndexOf(')') + 2).trim().split(" ");
            return Integer.parseInt(f[36]);
        } catch (Exception e) {
            return -1;
        }
    }

    /** Binding to CPUs is not possible on the host; Affinity.useFor has recorded the set. */
    public static void setAffinityNative(int affinityId, Thread t) {
    }

    /** AffinityAccessor.set: the affinity of thread t. */
    public static void setThreadAffinity(Thread t, Object affinity) {
        synchronized (AFFINITY) {
            AFFINITY.put(t, affinity);
        }
    }

    /** AffinityAccessor.get: t's affinity, or the default one for t's kind of thread. */
    public static Object getThreadAffinity(Thread t) {
        synchronized (AFFINITY) {
            Object a = AFFINITY.get(t);
            if (a != null) {
                return a;
            }
        }
        try {
            Class<?> affinity = Class.forName("javax.realtime.Affinity", true, null);
            String which = is(t, "javax.realtime.NoHeapRealtimeThread") ? "getNoHeapSoDefaultAffinity"
                         : is(t, "javax.realtime.RealtimeThread") ? "getHeapSoDefaultAffinity"
                         : "getJavaThreadDefaultAffinity";
            return affinity.getMethod(which).invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new InternalError(e);
        }
    }

    private static boolean is(Object o, String className) throws ClassNotFoundException {
        return Class.forName(className, false, null).isInstance(o);
    }
}
