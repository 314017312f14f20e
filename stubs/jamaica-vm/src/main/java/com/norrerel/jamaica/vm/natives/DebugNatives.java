/*
 * Stand-in for the Jamaica VM's natives of com.norrerel.jamaica.lang.Debug
 * (001_javax), on a plain JDK. The VM console is the host's System.err; the
 * heap, thread and stack figures are the host JVM's.
 */
package com.norrerel.jamaica.vm.natives;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigInteger;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

    // ---- console output: the VM console is the host's System.err (looked up on each call)

    public static void native_print(String message) {
        System.err.print(message);
    }

    public static void native_println() {
        System.err.println();
    }

    public static void native_print(String format, int arg) {
        System.err.print(cFormat(format, arg));
    }

    public static void native_print(String format, long arg) {
        System.err.print(cFormat(format, arg));
    }

    public static void native_print(String format, float arg) {
        System.err.print(cFormat(format, arg));
    }

    public static void native_print(String format, double arg) {
        System.err.print(cFormat(format, arg));
    }

    public static void native_print(char[] chars, int off, int len) {
        System.err.print(new String(chars, off, len));
    }

    /* A C printf conversion: flags, width, precision, length modifier, conversion. */
    private static final Pattern C_SPEC =
        Pattern.compile("%([-#+ 0]*)(\\d*)(\\.\\d+)?(hh|h|ll|l|L|q|j|z|t)?([diouxXcfFeEgGaAsp%])");

    /**
     * printf(format, arg) as the C library does it: the length modifiers go
     * (Java's conversions take their width from the argument), %i and %u become
     * %d (%u of the unsigned value), %p is %#x, and the argument is converted to
     * what the conversion prints (an integer for d/o/x/c, a double for f/e/g/a).
     */
    static String cFormat(String format, Number arg) {
        StringBuilder out = new StringBuilder();
        Matcher m = C_SPEC.matcher(format);
        int at = 0;
        while (m.find()) {
            out.append(format, at, m.start());
            at = m.end();
            char c = m.group(5).charAt(0);
            if (c == '%') {
                out.append('%');
                continue;
            }
            String spec = "%" + m.group(1) + m.group(2) + (m.group(3) == null ? "" : m.group(3));
            Object a;
            if ("fFeEgGaA".indexOf(c) >= 0) {
                a = arg.doubleValue();
                c = c == 'F' ? 'f' : c;
            } else if (c == 's') {
                a = arg;
            } else if (c == 'c') {
                a = (int) arg.longValue();
            } else if (c == 'u' || c == 'p') {
                long v = arg.longValue();
                a = arg instanceof Long ? new BigInteger(Long.toUnsignedString(v))
                                        : BigInteger.valueOf(v & 0xffffffffL);
                spec += c == 'p' ? "#" : "";
                c = c == 'p' ? 'x' : 'd';
            } else if (arg instanceof Integer || arg instanceof Long) {
                a = arg; // d/i/o/x: Java prints an int's 32 bits as C an int's
                c = c == 'i' ? 'd' : c;
            } else {
                a = arg.longValue();
                c = c == 'i' ? 'd' : c;
            }
            try {
                out.append(String.format(Locale.ROOT, spec + c, a));
            } catch (IllegalFormatException x) {
                out.append(a); // flags Java refuses for this conversion
            }
        }
        return out.append(format, at, format.length()).toString();
    }

    // ---- debug level and groups

    private static volatile int debugLevel;
    private static volatile String debugGroups = "";

    public static void native_setDebugLevel(int level) {
        debugLevel = level;
    }

    public static int native_getDebugLevel() {
        return debugLevel;
    }

    public static void native_setDebugGroups(String groups) {
        debugGroups = groups;
    }

    public static void native_printDebugGroups() {
        System.err.println("debug groups: " + debugGroups);
    }

    /** The message after the time since the VM's start, in seconds. */
    public static void nativePrintWithTimeStamp(String message) {
        long ms = System.currentTimeMillis() - nativeGetStartTime();
        System.err.print(String.format(Locale.ROOT, "[%d.%03d] ", ms / 1000, ms % 1000) + message);
    }

    // ---- stacks

    public static void nativePrintStackTrace(Throwable t) {
        t.printStackTrace(System.err);
    }

    public static void nativeDumpStack() {
        printStack(Thread.currentThread(), ownStack());
    }

    /** Dumps th's stack, every thread's if th is null. */
    public static void nativeDumpStackOf(Thread th) {
        if (th == Thread.currentThread()) {
            nativeDumpStack();
        } else if (th != null) {
            printStack(th, th.getStackTrace());
        } else {
            for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                printStack(e.getKey(), e.getKey() == Thread.currentThread() ? ownStack() : e.getValue());
            }
        }
    }

    /** The calling thread's stack from the caller of the Debug method on. */
    private static StackTraceElement[] ownStack() {
        StackTraceElement[] s = Thread.currentThread().getStackTrace();
        int i = 0;
        while (i < s.length && !s[i].getClassName().equals(DEBUG)) {
            i++; // Thread.getStackTrace and the stand-in's frames
        }
        while (i < s.length && s[i].getClassName().equals(DEBUG)) {
            i++;
        }
        return Arrays.copyOfRange(s, Math.min(i, s.length), s.length);
    }

    private static final String DEBUG = "com.norrerel.jamaica.lang.Debug";

    private static void printStack(Thread t, StackTraceElement[] s) {
        StringBuilder b = new StringBuilder("Stack of thread \"").append(t.getName())
            .append("\" (id ").append(t.getId()).append(", ").append(t.getState()).append("):\n");
        for (StackTraceElement e : s) {
            b.append("\tat ").append(e).append('\n');
        }
        System.err.print(b);
    }

    /** The host gives no view of the C stack: the stand-in says so. */
    public static void nativeDumpNativeStack() {
        System.err.println("Native stack of thread \"" + Thread.currentThread().getName()
                           + "\": not available on this VM");
    }

    // ---- profile: the stand-in has no profiler, so, as Debug's methods say, these are ignored

    public static void nativeDumpProfile(String filename) {
    }

    public static void nativeDumpProfileViaNet(int port) {
    }

    public static void nativeResetProfile() {
    }

    // ---- more time: GC work and interpretation are not done by application threads on the host

    public static long nativeGetGarbageCollectionTime(Thread t) {
        return 0;
    }

    public static long nativeGetInterpreterTime(Thread t) {
        return 0;
    }

    // ---- heap: the host's heap, seen as one free range (what it can still hand out), in bytes

    public static long nativeGetMaxFreeRangeSize() {
        return AllocationHandlerNatives.freeHeap();
    }

    public static int nativeGetNumberOfFreeRanges() {
        return 1;
    }

    /** stats[i]: free ranges of at most 2^i bytes (and more than 2^(i-1)), stats[31]: the largest. */
    public static int nativeGetFreeRangeStats(int[] stats) {
        long free = AllocationHandlerNatives.freeHeap();
        Arrays.fill(stats, 0);
        int i = 0;
        while (i < 30 && (1L << i) < free) {
            i++;
        }
        stats[i]++;
        stats[31] = (int) Math.min(free, Integer.MAX_VALUE);
        return 1;
    }

    /** The heap's current size in the stand-in's blocks. */
    public static int nativeGetNumberOfBlocks() {
        return (int) Math.min(Runtime.getRuntime().totalMemory() / LowLevelRTSJNatives.blockSize(),
                              Integer.MAX_VALUE);
    }

    /** HotSpot's arrays are always contiguous: the request changes nothing. */
    public static void nativeForceTreeArrays(boolean b) {
    }

    public static int nativeGetArrayDepth(Object a) {
        return 0;
    }

    // ---- threads

    public static int nativeGetThreadPoolSize() {
        return ManagementFactory.getThreadMXBean().getPeakThreadCount();
    }

    /**
     * Fills ts with the live threads, os with the java.lang.reflect.Member of
     * the method each one runs (its top frame's that reflection can find, null
     * if none), state with 1 for a thread in Object.wait, 2 in Thread.sleep.
     */
    public static void nativeFillMethodList(Thread[] ts, Object[] os, int[] state) {
        int n = 0;
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (n == ts.length) {
                break;
            }
            Thread t = e.getKey();
            StackTraceElement[] s = t == Thread.currentThread() ? ownStack() : e.getValue();
            ts[n] = t;
            os[n] = null;
            state[n] = 0;
            if (s.length > 0) {
                String top = s[0].getClassName() + "." + s[0].getMethodName();
                state[n] = top.equals("java.lang.Object.wait") ? 1 : top.equals("java.lang.Thread.sleep") ? 2 : 0;
            }
            for (int i = 0; i < s.length && os[n] == null; i++) {
                os[n] = member(t, s[i]);
            }
            n++;
        }
    }

    private static Member member(Thread t, StackTraceElement e) {
        Class<?> c;
        try {
            c = Class.forName(e.getClassName(), false, t.getContextClassLoader());
        } catch (ClassNotFoundException | LinkageError x) {
            return null; // hidden classes, classes of other loaders
        }
        if (e.getMethodName().equals("<init>")) {
            Constructor<?>[] cs = c.getDeclaredConstructors();
            return cs.length > 0 ? cs[0] : null;
        }
        for (Method m : c.getDeclaredMethods()) {
            if (m.getName().equals(e.getMethodName())) {
                return m;
            }
        }
        return null;
    }

    /** The method objects of nativeFillMethodList are Members already. */
    public static Member nativeGetMember(Object m) {
        return (Member) m;
    }

    public static int nativeGetVMThreadId(Thread t) {
        return (int) t.getId();
    }

    public static int nativeGetSystemThreadId(Thread t) {
        return (int) t.getId();
    }

    public static long nativeGetThread(Thread t) {
        return t.getId();
    }

    public static int nativeGetThreadNativePriority(Thread t) {
        return t.getPriority();
    }

    /** The thread holding o's monitor, null if none does. */
    public static Thread nativeGetOwner(Object o) {
        if (Thread.holdsLock(o)) {
            return Thread.currentThread();
        }
        ThreadMXBean mx = ManagementFactory.getThreadMXBean();
        if (!mx.isObjectMonitorUsageSupported()) {
            return null;
        }
        int hash = System.identityHashCode(o);
        for (ThreadInfo ti : mx.dumpAllThreads(true, false)) {
            for (MonitorInfo mi : ti.getLockedMonitors()) {
                if (mi.getIdentityHashCode() == hash && mi.getClassName().equals(o.getClass().getName())) {
                    for (Thread t : Thread.getAllStackTraces().keySet()) {
                        if (t.getId() == ti.getThreadId()) {
                            return t;
                        }
                    }
                }
            }
        }
        return null;
    }

    // ---- heap analysis (printed to System.out, between Debug's own lines there)

    /**
     * Prints the tree of objects reachable from c's static fields, one line per
     * reference, indented by depth; an object met before is marked and not
     * entered again. Fields reflection may not open (the JDK's) are not followed.
     */
    public static void showReachability0(Class c) {
        Map<Object, Boolean> seen = new IdentityHashMap<>();
        Deque<Object[]> todo = new ArrayDeque<>(); // {object, depth, field name}, next on top
        Field[] fs = c.getDeclaredFields();
        for (int i = fs.length - 1; i >= 0; i--) {
            if (Modifier.isStatic(fs[i].getModifiers()) && !fs[i].getType().isPrimitive()) {
                todo.push(new Object[] {read(fs[i], null), 1, c.getName() + "." + fs[i].getName()});
            }
        }
        StringBuilder b = new StringBuilder();
        while (!todo.isEmpty()) {
            Object[] e = todo.pop();
            Object o = e[0];
            int depth = (Integer) e[1];
            if (o == null || o == NOT_READ) {
                continue;
            }
            boolean first = seen.put(o, Boolean.TRUE) == null;
            b.append("  ".repeat(depth)).append(e[2]).append(" -> ").append(o.getClass().getName())
                .append('@').append(Integer.toHexString(System.identityHashCode(o)))
                .append(first ? "" : " (see above)").append('\n');
            if (!first) {
                continue;
            }
            if (o instanceof Object[]) {
                Object[] a = (Object[]) o;
                for (int i = a.length - 1; i >= 0; i--) {
                    todo.push(new Object[] {a[i], depth + 1, "[" + i + "]"});
                }
            }
            for (Class<?> k = o.getClass(); k != null; k = k.getSuperclass()) {
                fs = k.getDeclaredFields();
                for (int i = fs.length - 1; i >= 0; i--) {
                    if (!Modifier.isStatic(fs[i].getModifiers()) && !fs[i].getType().isPrimitive()) {
                        todo.push(new Object[] {read(fs[i], o), depth + 1, fs[i].getName()});
                    }
                }
            }
        }
        System.out.print(b);
    }

    private static final Object NOT_READ = new Object();

    private static Object read(Field f, Object o) {
        try {
            f.setAccessible(true);
            return f.get(o);
        } catch (RuntimeException | IllegalAccessException x) {
            return NOT_READ; // a field of a module that does not open it
        }
    }

    /** The host gives Java code no list of the loaded classes to search: the stand-in says so. */
    public static void showReferencesToClass0(Class c) {
        System.out.println("references to " + c.getName() + ": not available on this VM");
    }

    /** The host's heap figures, in total and per memory pool. */
    public static void dumpHeapUse0() {
        StringBuilder b = new StringBuilder("heap: ")
            .append(ManagementFactory.getMemoryMXBean().getHeapMemoryUsage()).append('\n');
        for (MemoryPoolMXBean p : ManagementFactory.getMemoryPoolMXBeans()) {
            if (p.getType() == MemoryType.HEAP) {
                b.append("  ").append(p.getName()).append(": ").append(p.getUsage()).append('\n');
            }
        }
        System.err.print(b);
    }

    /** Allocation tracing is never on in the stand-in: there are no traced allocations. */
    public static void nativePrintTracedAllocs() {
    }

    /** HotSpot verifies each class as it links it: nothing is left to do. */
    public static void verify(Class clazz) {
    }

    public static long nativeGetStartTime() {
        return ManagementFactory.getRuntimeMXBean().getStartTime();
    }

    /** The stand-in has no scheduler event recorder: the event goes to the VM console. */
    public static boolean nativeTraceEvent(int id, String msg) {
        System.err.println("USER EVENT " + id + " [" + Thread.currentThread().getName() + "]: " + msg);
        return true;
    }
}
