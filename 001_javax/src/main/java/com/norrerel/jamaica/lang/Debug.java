package com.norrerel.jamaica.lang;

import java.io.StringWriter;
import java.lang.reflect.Member;
import java.util.ArrayList;
import java.util.Formatter;

/**
 * Static front end to native debugging, timing and heap statistics. Most methods forward directly
 * to a native counterpart.
 */
public class Debug {

    /**
     * Read once at class initialization, so setting the property later has no effect on
     * traceEvent.
     */
    private static final boolean TRACE_EVENTS_NATIVELY = Boolean.getBoolean("jamaica.trace.events.natively");

    /**
     * Only static members exist, so no instances are made.
     */
    private Debug() {
    };

    private static native void native_print(String message);

    public static native void native_println();

    public static native void native_print(String format, int arg);

    public static native void native_print(String format, long arg);

    public static native void native_print(String format, float arg);

    public static native void native_print(String format, double arg);

    private static native void native_print(char[] chars, int off, int len);

    private static native void native_setDebugLevel(int level);

    private static native int native_getDebugLevel();

    private static native void native_setDebugGroups(String groups);

    private static native void native_printDebugGroups();

    private static native void nativePrintWithTimeStamp(String message);

    private static native void nativePrintStackTrace(Throwable t);

    private static native void nativeDumpStack();

    private static native void nativeDumpStackOf(Thread th);

    private static native void nativeDumpNativeStack();

    private static native void nativeDumpProfile(String filename);

    private static native void nativeDumpProfileViaNet(int port);

    private static native void nativeResetProfile();

    /**
     * returns raw time in cycles. See implementation of getCpuTime() for details.
     */
    native static long nativeGetRawHighPrecisionTime();

    private static native long nativeGetExecutionTime(Thread t);

    private static native long nativeGetTotalExecutionTime(Thread t);

    private static native long nativeGetGarbageCollectionTime(Thread t);

    private static native long nativeGetInterpreterTime(Thread t);

    private static native long nativeGetMaxFreeRangeSize();

    private static native int nativeGetNumberOfFreeRanges();

    private static native int nativeGetFreeRangeStats(int[] stats);

    private static native int nativeGetNumberOfBlocks();

    private static native void nativeForceTreeArrays(boolean b);

    private static native int nativeGetArrayDepth(Object a);

    native static int nativeGetThreadPoolSize();

    native static void nativeFillMethodList(Thread[] ts, Object[] os, int[] state);

    native static Member nativeGetMember(Object m);

    private static native int nativeGetVMThreadId(Thread t);

    private static native int nativeGetSystemThreadId(Thread t);

    private static native long nativeGetThread(Thread t);

    private static native int nativeGetThreadNativePriority(Thread t);

    private static native void showReachability0(Class c);

    private static native Thread nativeGetOwner(Object o);

    private static native void showReferencesToClass0(Class c);

    private static native void dumpHeapUse0();

    private static native void nativePrintTracedAllocs();

    public static void print(String message) {
        native_print(message);
    }

    public static void println() {
        native_println();
    }

    public static void println(String s) {
        Debug.print(s);
        Debug.println();
    }

    public static void print(char c) {
        // The char widens to int, so this reaches the native int overload with a "%c" format.
        native_print("%c", c);
    }

    public static void print(int l) {
        // The int overloads use "%ld" and "%lx", and the long overloads use "%lld" and "%llx".
        // Keep each format paired with the native overload for its argument type.
        native_print("%ld", l);
    }

    public static void println(int l) {
        print(l);
        println();
    }

    public static void printhex(int l) {
        native_print("%lx", l);
    }

    public static void printhexln(int l) {
        printhex(l);
        println();
    }

    public static void print(long l) {
        native_print("%lld", l);
    }

    public static void println(long l) {
        print(l);
        println();
    }

    public static void printhex(long l) {
        native_print("%llx", l);
    }

    public static void printhexln(long l) {
        printhex(l);
        println();
    }

    public static void print(float f) {
        native_print("%f", f);
    }

    public static void println(float f) {
        print(f);
        println();
    }

    public static void print(double d) {
        native_print("%f", d);
    }

    public static void println(double d) {
        print(d);
        println();
    }

    public static void print(boolean b) {
        // Booleans go through the plain string path as the text "true" or "false".
        native_print(b ? "true" : "false");
    }

    public static void println(boolean b) {
        print(b);
        println();
    }

    public static void print(char[] chars, int off, int len) {
        native_print(chars, off, len);
    }

    public static void setDebugLevel(int level) {
        native_setDebugLevel(level);
    }

    public static int getDebugLevel() {
        return native_getDebugLevel();
    }

    public static void setDebugGroups(String groups) {
        native_setDebugGroups(groups);
    }

    public static void printDebugGroups() {
        native_printDebugGroups();
    }

    public static void printTimeStamp(String message) {
        nativePrintWithTimeStamp(message);
    }

    public static void printlnTimeStamp(String message) {
        nativePrintWithTimeStamp(message);
        println();
    }

    public static void printStackTrace() {
        // A fresh exception captures the caller's current stack, which is then printed natively.
        nativePrintStackTrace(new Exception(""));
    }

    public static void printStackTrace(Throwable t) {
        nativePrintStackTrace(t);
    }

    public static void dumpStack() {
        nativeDumpStack();
    }

    public static void dumpAllStacks() {
        // Passes null as the thread, so the result depends on how native code treats a null
        // thread.
        dumpStackOf(null);
    }

    public static void dumpStackOf(Thread th) {
        nativeDumpStackOf(th);
    }

    public static void dumpNativeStack() {
        nativeDumpNativeStack();
    }

    /**
     * Debugging method for memory use analysis. The method shows the __ENTIRE
     * REACHABILIY TREE__ of a class.
     * This method is useful to detect and fix memory leaks.
     * This method should never be called in a production VM.
     * @param c the class whose reachibility is to be printed
     */
    public static void showReachability(Class c) {
        // A null class prints nothing. The banners go to System.out while the tree itself is
        // printed by native code.
        if (c != null) {
            System.out.println("Printing reachability of " + c.getName());
            showReachability0(c);
            System.out.println("Done.");
        }
    }

    /**
     * Debugging method for memory use analysis. The method shows which
     * classes contain member variables referencing the given class.
     * This method is useful to detect and fix memory leaks.
     * This method should never be called in a production VM.
     * @param c the class which is referenced
     */
    public static void showReferencesToClass(Class c) {
        if (c != null) {
            System.out.println("Printing references to " + c.getName());
            showReferencesToClass0(c);
            System.out.println("Done.");
        }
    }

    /**
     * For each method's code attribute, the memory-usage statistics are printed.
     * This method is useful for memory-use analysis from the method's point of view.
     */
    public static void dumpHeapUse() {
        dumpHeapUse0();
    }

    /**
     * Prints all allocations
     */
    public static void printTracedAllocs() {
	nativePrintTracedAllocs();
    }

    /**
     * Immediately causes all profile data to be written to the profile
     * file and flushed. This method is ignored if the profiler has not
     * been activated.
     */
    public static void dumpProfileData() {
        // Passes null instead of a file name; the other overload passes a caller-chosen name.
        nativeDumpProfile(null);
    }

    /**
     * Immediately causes all profile data to be written to the given
     * profile file and flushed. This method is ignored if the profiler has not
     * been activated.
     */
    public static void dumpProfileData(String fn) {
        nativeDumpProfile(fn);
    }

    /**
     * Immediately causes all profile data to be written to the connection over
     * IP socket and the socket is flushed. This method is ignored if the profiler
     * has not been activated.
     *
     * @param portnum the tcp port number openend by a server to which the profile
     * data will be sent.
     */
    public static void dumpProfileDataViaNet(int portnum) {
        nativeDumpProfileViaNet(portnum);
    }

    /**
     * Resets all profiling data. This method can be used, for example, to
     * delete all profiling data immediately after application startup.
     * This method is ignored if the profiler has not been activated.
     */
    public static void resetProfileData() {
        nativeResetProfile();
    }

    /**
     * Returns the time in nanoseconds that the given thread spent running
     * compiled code.
     */
    public static long getExecutionTime(Thread t) {
        return nativeGetExecutionTime(t);
    }

    /**
     * Returns the time in nanoseconds that the given thread spent running
     * compiled code, in interpreted code and in GC.
     */
    public static long getTotalExecutionTime(Thread t) {
        return nativeGetTotalExecutionTime(t);
    }

    /**
     * Returns the time in nanoseconds that the given thread spent running
     * garbage collection code.
     */
    public static long getGarbageCollectionTime(Thread t) {
        return nativeGetGarbageCollectionTime(t);
    }

    /**
     * Returns the time in nanoseconds that the given thread spent running
     * interpreted code.
     */
    public static long getInterpreterTime(Thread t) {
        return nativeGetInterpreterTime(t);
    }

    /**
     * Returns the size of the largest free range in the heap.
     *
     * @return the size of the largest free range in the heap
     */
    public static long getMaxFreeRangeSize() {
        return nativeGetMaxFreeRangeSize();
    }

    /**
     * Returns the number of free ranges in the heap.
     *
     * @return the number of free ranges in the heap
     */
    public static int getNumberOfFreeRanges() {
        return nativeGetNumberOfFreeRanges();
    }

    /**
     * Prints statistics over the free range sizes in the heap.
     */
    public static void printFreeListStats() {
        // Has 32 slots. Indexes 0 to 30 are read as counts per size bucket, and index 31 as the
        // size of the largest free range.
        int[] stats = new int[32];
        int nFreeRanges = nativeGetFreeRangeStats(stats);

        // Starts at 30 because 1 << 31 overflows int to a negative number, and slot 31 holds a
        // size, not a count. Percentages use integer division and are 0 when there are no free
        // ranges; 3 of 8 ranges prints 37%.
        for (int i = 30; i >= 0; --i) {
            System.out.println("<=" + (1 << i) + " : " + stats[i]
                               + " (" + (nFreeRanges == 0 ? 0 : stats[i] * 100 / nFreeRanges) + "%)");
        }
        System.out.println("largest free: " + stats[31]);
    }

    /**
     * Collects snapshots of the free range statistics and prints them
     * side by side.
     */
    public static class FreeRangeStats {

        /**
         * One set of free range statistics. Each snapshot owns its own array, so later snapshots
         * do not overwrite earlier ones.
         */
        private class Snapshot {
            int[] stats = new int[32];
            int freeRangeCount;
        }

        /**
         * Snapshots are kept in the order taken and become report columns from left to right.
         */
        private ArrayList<Snapshot> snapshots = new ArrayList<Snapshot>();

        public void takeSnapshot() {
            Snapshot r = new Snapshot();
            r.freeRangeCount = nativeGetFreeRangeStats(r.stats);
            snapshots.add(r);

        }

        public void printReport() {
            StringWriter sw = new StringWriter();
            String leftColumn = "<=%10d :";
            // The column width is the digit count of maxColumnValue(), so 12345 gives " %5d".
            String columnFormat = " %" + String.valueOf(maxColumnValue()).length()
                + "d";
            // The report is built in a string first, so it goes out in a single native print call.
            Formatter formatter = new Formatter(sw);
            formatter.format("Free Range statstics:\n");
            for (int i = 30; i >= 0; --i) {
                // Row labels are the bucket bounds 2^30 down to 1. With no snapshots, only the
                // labels are printed.
                formatter.format(leftColumn, (1 << i));
                for (Snapshot r : snapshots) {
                    formatter.format(columnFormat, r.stats[i]);
                }
                formatter.format("\n");
            }
            formatter.format("    max free :");
            for (Snapshot r : snapshots) {
                formatter.format(columnFormat, r.stats[31]);
            }
            formatter.format("\n");
            formatter.format("#free ranges :");
            for (Snapshot r : snapshots) {
                formatter.format(columnFormat, r.freeRangeCount);
            }
            formatter.format("\n");
            formatter.flush();
            print(sw.toString());

        }

        private int maxColumnValue() {
            // Starts at 0, so an empty snapshot list still gives a column width of 1.
            int max = 0;
            for (Snapshot r : snapshots) {
                if (max < r.freeRangeCount) {
                    max = r.freeRangeCount;
                }
                if (max < r.stats[31]) {
                    max = r.stats[31];
                }
            }
            return max;
        }

    }

    /**
     * Creates an instance for a list of measurements over the free range sizes in the heap.
     * @return the instance
     */
    public static FreeRangeStats createFreeRangeStats() {
        return new FreeRangeStats();
    }


    /**
     * Returns the number of blocks in the process' partition table.
     *
     * @return the number of blocks in the process' partition table
     */
    public static int getNumberOfBlocks() {
        return nativeGetNumberOfBlocks();
    }

    /**
     * Forces all arrays to be represented as trees.
     *
     * @param force
     *                if set to true, all arrays allocated afterwards will
     *                be tree arrays.
     */
    public static void forceTreeArrays(boolean force) {
        nativeForceTreeArrays(force);
    }

    /**
     * Returns the depth of the array representation. The depth is 0 for linear
     * arrays. For an array of depth 2, the structure of the
     * internal data is:
     *
     * <pre>
     * (*,*,*) --+
     *           +--&gt; (*,*,*) --+
     *           |                 +--&gt; actual data
     * (*,*,*) --+                 |
     *                             +--&gt; actual data
     * </pre>
     *
     * for an array of depth 3, the structure of the internal data is:
     *
     * <pre>
     *
     * (*,*,*) --+
     *           +--&gt; (*,*,*) --+
     *           |                 +--&gt; (*,*,*) --+
     * (*,*,*) --+                 |                 +--&gt; (*,*,*) --+
     *                             |                 |                 +--&gt; actual data
     *                             | (*,*,*) --+     |
     *                             |           +--&gt; (*,*,*) --+
     *                             | (*,*,*) --+     |           +--&gt; actual data
     *                             |                 |           |
     *                             |                 | (*,*,*) --+
     *                             |                 | (*,*,*) --+--&gt; actual data
     *                             |                 |
     *                             | (*,*,*) --------+--&gt; (*,*,*) --+--&gt; actual data
     *                             |                                   |
     *                             | (*,*,*) -----------------&gt; (*,*,*) 
     *                                                                       (sparse pointer)
     * </pre>
     */
    public static int getArrayDepth(Object o) {
        return nativeGetArrayDepth(o);
    }

    /**
     * Determines whether given {@code Object} is a tree array.
     * @param o the object to be tested
     * @return true if the object is is the tree array, false otherwise
     */
    public static boolean isTreeArray(Object o) {
        // Any non-zero depth counts as a tree array; depth 0 is a linear array.
        return getArrayDepth(o) == 0 ? false : true;
    }

    /**
     * Prints the state, current method and timing of every thread.
     */
    public static void dumpThreadStates() {
        // All three arrays are sized by the thread pool size and filled by native code, and slot i
        // of each is read as belonging to the same thread.
        final int maxThreads = nativeGetThreadPoolSize();
        final Thread[] ts = new Thread[maxThreads];
        final Object[] os = new Object[maxThreads];
        final int[] state = new int[maxThreads];
        nativeFillMethodList(ts, os, state);
        for (int i = 0; i < maxThreads; ++i) {
            // Slots without a thread or without a current method are skipped, so unused pool
            // entries print nothing.
            if (ts[i] == null || os[i] == null) {
                continue;
            }
            long threadTime = Debug.getExecutionTime(ts[i]);
            long gcTime = Debug.getGarbageCollectionTime(ts[i]);
            long interpreterTime = Debug.getInterpreterTime(ts[i]);
            Member m = nativeGetMember(os[i]);

            StringBuffer buf = new StringBuffer(64);

            // The system thread id is fetched twice so it can be printed in both decimal and hex.
            buf.append("STATE_DUMP: " + "vm_threadid=")
                .append(nativeGetVMThreadId(ts[i]))
                .append("[address=0x")
                .append(Long.toHexString(nativeGetThread(ts[i])))
                .append("]")
                .append("\t" + "sys_threadid=")
                .append(nativeGetSystemThreadId(ts[i]))
                .append("[0x"
                        + Long.toHexString(nativeGetSystemThreadId(ts[i]))
                        + "]" + "\t" + "pri=")
                .append(ts[i].getPriority()).append("\t'")
                .append(ts[i].getName()).append("'").append(" : ")
                .append(m.getDeclaringClass().getName()).append(".")
                .append(m.getName());
            // State 1 is tagged as waiting and 2 as sleeping; other values get no tag.
            switch (state[i]) {
                case 1:
                    buf.append(" [waiting]");
                    break;
                case 2:
                    buf.append(" [sleeping]");
                    break;
                default:
            }
            buf.append(" execTime=").append(threadTime);
            buf.append(" gcTime=").append(gcTime);
            // Percentages are printed only for a positive execution time, which avoids a division
            // by zero; 250 of 1000 prints (25%).
            if (threadTime > 0) {
                buf.append("(").append(((gcTime * 100) / threadTime)).append("%)");
            }
            buf.append(" interpreterTime=").append(interpreterTime);
            if (threadTime > 0) {
                buf.append("(").append(((interpreterTime * 100) / threadTime)).append("%)");
            }

            Debug.println(buf.toString());
        }
    }

    /**
     * Returns a unique id for the given Thread.
     * @param t the thread
     * @return the id
     */
    public static int getThreadId(Thread t) {
        return nativeGetVMThreadId(t);
    }

    /**
     * Returns the Thread that has the given Object locked.
     * @param o the locked object
     * @return the Thread that owns the lock
     */
    public static Thread getOwner(Object o) {
        return nativeGetOwner(o);
    }

    /**
     * Verifies the code of a loaded Class.
     *
     * @param clazz the class to be verified
     */
    public static native void verify(Class clazz);

    /**
     * returns the time when the VM was started
     * @return the time when the VM was started
     */
    public static long getStartTime() {
        return nativeGetStartTime();
    }

    private static native long nativeGetStartTime();

    /**
     * Traces an event natively. This only has an effect if
     * -Djamaica.trace.events.natively=true is set; otherwise true is returned.
     * @param id the identifier
     * @param msg the message
     */
    public static boolean traceEvent(int id, String msg) {
        // When native tracing is off, this returns true without calling native code.
        return TRACE_EVENTS_NATIVELY ? nativeTraceEvent(id, msg) : true;
    }

    private static native boolean nativeTraceEvent(int id, String msg);
}
