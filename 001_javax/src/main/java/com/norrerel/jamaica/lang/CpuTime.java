package com.norrerel.jamaica.lang;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;

import javax.realtime.RelativeTime;

/**
 * Gives per-thread CPU time in cycles and converts between cycles and RelativeTime using CPU_RATE,
 * in cycles per millisecond.
 */
public class CpuTime {

    private static final String CPU_MHZ_PROPERTY = "jamaica.cpu_mhz";

    /**
     * Read once at class initialization. When true, the || in CPU_TIME_SUPPORTED skips the probing
     * loop below, so startup does no sleeping.
     */
    private static final boolean CPU_TIME_SUPPORTED_PROPERTY = Boolean
            .getBoolean("jamaica.cpu_time_supported");

    /* If accurate CPU time is not supported, check whether the time
     * increases in a 'reasonable' amount of time. If it doesn't, then
     * the time is probably not very accurate and we report that it is
     * not supported.
     */
    private static boolean checkCpuTimeSupported() {
        // There are up to ten checks with sleeps of 1, 2, 4 ... 512 ms between them, so a clock
        // that never moves costs about 1023 ms before false is returned.
        int waitTime = 1;
        long t = getCpuTime(Thread.currentThread());

        for (int i = 0; i < 10; i++) {
            if (getCpuTime(Thread.currentThread()) != t) {
                return true;
            }
            Wait.sleep(waitTime);
            waitTime *= 2;
        }
        return false;
    }

    /**
     * A boolean indicatin whether accurate CPU time is supported by
     * the platform.
     */
    public static final boolean CPU_TIME_SUPPORTED = CPU_TIME_SUPPORTED_PROPERTY
            || checkCpuTimeSupported();

    /**
     * Returns the value of a system property with security policy
     * considerations.
     */
    private static String getPrivileged(final String prop) {
        // Runs with this class's permissions, so a caller without permission to read properties
        // still gets the value.
        return AccessController.doPrivileged(new PrivilegedAction<String>() {
            public String run() {
                return System.getProperty(prop);
            }
        });
    }

    /**
     * The CPU frequency in kHz (cycles per millisecond).
     */
    public static final long CPU_RATE = getCpuRate();

    /**
     * Gets the speed of the processor in kHz
     */
    private static long getCpuRate() {
        long mhz;

        // CPU_TIME_SUPPORTED is declared above CPU_RATE, so it is already set when this
        // initializer runs. Swapping the two fields would make this read false and return 0.
        if (!CPU_TIME_SUPPORTED) {
            return 0;
        }
        mhz = mHz2cpuRate(getPrivileged(CPU_MHZ_PROPERTY));
        if (mhz <= 0) {
            /*
             * try to get the information from OS specific sources
             */
            String osName = getPrivileged("os.name");
            if (osName.equals("Linux")) {
                mhz = linuxCpuRate();
            } else if (osName.contains("OS X")) {
                mhz = darwinCpuRate();
            } else if (osName.equals("QNX")) {
                mhz = nativeGetCpuRate();
            }
        }
        if (mhz <= 0) {
            mhz = measureCpuRate();
            // The rate is in kHz, so dividing by 1000.0 prints MHz; 2400000 prints as 2400.0MHz.
            System.err
                    .println("*** warning: CPU rate unknown, please set property >>"
                            + CPU_MHZ_PROPERTY
                            + "<<. Measured rate: "
                            + (mhz/1000.0) + "MHz");
        }

        return mhz;
    }

    /**
     * Converts a string with the CPU speed in MHz into the speed in cycles /
     * 10^6 ns
     */
    static long mHz2cpuRate(String s) {
        // Returns -1 for null or unparsable text, which callers treat as unknown because they test
        // for <= 0. "2400.5" yields 2400500.
        long mhz = -1;
        try {
            if (s != null) {
                mhz = (long) (1000.0 * Double.parseDouble(s));
            }
        } catch (NumberFormatException e) {
        }

        return mhz;
    }

    /**
     * Gets the CPU rate on Linux by looking for /proc/cpuinfo.
     */
    private static long linuxCpuRate() {
        InputStream is = null;
        Reader r = null;
        BufferedReader br = null;
        long mhz = -1;
        String prefix = "cpu MHz\t\t: ";
        try {
            is = AccessController.doPrivileged(new PrivilegedExceptionAction<FileInputStream>() {
                public FileInputStream run() throws FileNotFoundException {
                    return new FileInputStream("/proc/cpuinfo");
                }
            });
            r = new InputStreamReader(is);
            br = new BufferedReader(r);

            for (;;) {
                String line = br.readLine();
                // Only the first "cpu MHz" line is used. Reaching end of file without a match
                // leaves -1.
                if (line == null || line.startsWith(prefix)) {
                    /* found the line starting with the prefix => stop */
                    if (line != null) {
                        mhz = mHz2cpuRate(line.substring(prefix.length()));
                    }
                    break;
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                // Closing the outermost wrapper also closes the ones beneath it, so only the
                // outermost one that was created is closed.
                if (br != null) {
                    br.close();
                } else if (r != null) {
                    r.close();
                } else if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }
        }

        return mhz;
    }

    /**
     * Gets the CPU rate on Darwin (OS X) with sysctl.
     */
    private static long darwinCpuRate() {

        InputStream is = null;
        Reader r = null;
        BufferedReader br = null;
        long mhz = -1;

        try {
            Process p = AccessController.doPrivileged(new PrivilegedExceptionAction<Process>() {
                public Process run() throws IOException {
                    return Runtime.getRuntime().exec(
                        "sysctl -n machdep.tsc.frequency");
                }
            });
            is = p.getInputStream();
            if (p.waitFor() == 0) {
                r = new InputStreamReader(is);
                br = new BufferedReader(r);
                // sysctl reports Hz, and dividing by 1000 gives kHz, so 2400000000 becomes
                // 2400000. A non-zero exit status, missing output or non-numeric output leaves -1.
                mhz = Long.parseLong(br.readLine()) / 1000;
            }
        } catch (Exception e) {
        } finally {
            try {
                if (br != null) {
                    br.close();
                } else if (r != null) {
                    r.close();
                } else if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }
        }
        return mhz;
    }

    private static native long nativeGetCpuRate();

    /**
     * Measures the speed of the CPU (CPU cycles divided by system time) It
     * repeats the measurement until there is no more difference between two
     * consecutive measurements.
     */
    private static long measureCpuRate() {
        Thread myThread = Thread.currentThread();

        long count = 100;
        long rd = 0;
        long etimeRef;
        long rdRef;
        // Each round doubles the loop count (200, 400, ...) and computes CPU ticks per millisecond
        // of wall time. The loop stops once a round lasts at least 1000 ms, or once elapsed time
        // is positive and the rate differs from the previous round by at most 0.1%.
        do {
            count *= 2;

            long startTim = System.currentTimeMillis();
            long startCpu = getCpuTime(myThread);
            long sum = startTim ^ startCpu;
            for (int i = 0; i < count; i++) {
                sum = (((long) (sum * 3.7) ^ startCpu)
                        - startTim) * i;
            }
            etimeRef = System.currentTimeMillis() - startTim;
            long ectimeRef = getCpuTime(myThread) - startCpu;
            rdRef = rd;
            // An elapsed time of zero milliseconds gives a rate of 0 instead of a division by
            // zero.
            rd = (etimeRef == 0) ? 0 : ectimeRef / etimeRef;
            // keeps the busy loop from being optimized away
            if (etimeRef == -3) {
                System.out.println(sum);
            }
        } while (etimeRef < 1000 && (etimeRef <= 0 || Math.abs(rd - rdRef) / (double) rd > 0.001));

        return rd;
    }

    /**
     * Returns a boolean indicating whether the time is of highly accurate. This
     * is implementation dependent. However, if this method returns true,
     * then certainly getAccurateCpuTime(thread, time) will return an accurate
     * time. If this method returns false, then it is not guaranteed that
     * getAccurateCpuTime(thread, time) won't return a valid time. However, it
     * will return something.
     */
    public static boolean isAccurate() {
        return System.getProperty("os.name").contains("qnx");
    }

    /**
     * This method returns the accurate CPU time consumption of the given
     * thread. Returns 0 since precise measurement of CPU time is not
     * supported by this method.
     */
    public static long getAccurateCpuTime(Thread thread) {
        return 0;
    }

    public static RelativeTime getAccurateCpuTime(Thread thread, RelativeTime time) {
        // The caller's object is reused; a new one is allocated only when null is passed.
        if (time == null) {
            time = new RelativeTime();
        }
        if (nativeGetAccurateCpuTime(thread, time) == false) {
            time.set(0, 0); // unknown
        }
        return time;
    }

    /**
     * Returns the CPU time of a thread in ticks (cycles). This method is used
     * internally by the real time extensions.
     *
     * This method does not account for interpretation.
     * This method does not account for GC
     */
    public static long getCpuTime(Thread thread) {

        // isAccurate reads os.name on every call; its answer is not cached.
        if (isAccurate()) {
            return getAccurateCpuTime(thread);
        } else {
            return Debug.getExecutionTime(thread);
        }
    }

    /**
     * Returns the CPU time of a thread in ticks (cycles). This method is used
     * internally by the real time extensions.
     *
     * This method accounts for interpretation and for GC.
     */
    public static long getTotalCpuTime(Thread thread) {

        if (isAccurate()) {
            return getAccurateCpuTime(thread);
        } else {
            return Debug.getTotalExecutionTime(thread);
        }
    }
    
    /**
     * Returns raw CPU time in cycles. See implementation of getCpuTime for details.
     */
    public static long getRawCpuTime() {
        return Debug.nativeGetRawHighPrecisionTime();
    }

    /**
     * Converts a number of cycles into a RelativeTime.
     *
     * @param cpuCycles
     *                the number of cycles of the CPU.
     * @param result
     *                the RelativeTime object to be filled.
     */
    public static void cycles2RelativeTime(long cpuCycles, RelativeTime result) {
        if (CPU_TIME_SUPPORTED) {
            // no security concerns
            long ms = cpuCycles / CpuTime.CPU_RATE;
            // The remainder is below CPU_RATE, so ns stays below 1000000 and fits an int. With
            // CPU_RATE 2000000 and 5000001 cycles, ms is 2 and ns is 500000.
            int ns = (int) ((cpuCycles - ms * CpuTime.CPU_RATE)
                    * 1000000 / CpuTime.CPU_RATE);
            result.set(ms, ns);
        } else {
            result.set(0, 0);
        }
    }

    /**
     * Converts a RelativeTime object into a number of cycles. Overflows will
     * result in a number of cycles representing the largest possible time.
     *
     * @param result
     *                the RelativeTime object to be converted.
     */
    public static long relativeTime2Cycles(RelativeTime result) {
        // Stays 0 when CPU time is unsupported.
        long cycles = 0;
        if (CPU_TIME_SUPPORTED) {
            // no security concerns
            long ms = result.getMilliseconds();
            int ns = result.getNanoseconds();
            long ms2Cycles = ms * CPU_RATE;
            long ns2Cycles = ns * CPU_RATE / 1000000;
            // The ms bound is checked before ms2Cycles is used, so a wrapped product is never
            // returned, and either overflow saturates to Long.MAX_VALUE. With CPU_RATE 2000000, 3
            // ms and 500000 ns give 6000000 + 1000000 = 7000000 cycles.
            if (ms > Long.MAX_VALUE / CPU_RATE ||
                ms2Cycles > Long.MAX_VALUE -  ns2Cycles) {
                cycles = Long.MAX_VALUE;
            } else {
                cycles = ms2Cycles + ns2Cycles;
            }
        }
        return cycles;
    }

    /**
     * This method fills the given RelativeTime object with the CPU time
     * consumption of the given thread. Returns false if the time is unknown.
     */
    private static native boolean nativeGetAccurateCpuTime(Thread t, RelativeTime time);

}
