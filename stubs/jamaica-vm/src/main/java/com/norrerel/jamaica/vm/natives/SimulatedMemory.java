/*
 * Stand-in for the physical memory and the I/O port space of the device the
 * Jamaica VM runs on (the device itself is not rebuilt here). The natives of
 * javax.realtime.RawMemoryAccess and javax.realtime.device.MemoryMapped*
 * read and write this simulated store; a caller's "physical" address is an
 * index into it, never an address of the host process. Values of more than
 * one byte are kept in the host byte order; an aligned access is one atomic
 * (volatile) access, as on the device's memory bus.
 *
 * RAM: the ranges of -Djamaica.physical_memory=base:size[,base:size...]
 * (numbers as Long.decode reads them), by default 1 MiB at 0.
 * I/O ports: -Djamaica.io_ports, by default 0:0x10000. Pages are made on
 * first touch and start zeroed.
 */
package com.norrerel.jamaica.vm.natives;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class SimulatedMemory {

    /** The simulated physical RAM. */
    public static final SimulatedMemory RAM =
        new SimulatedMemory("physical memory", System.getProperty("jamaica.physical_memory", "0:0x100000"));

    /** The simulated I/O port space. */
    public static final SimulatedMemory IO_PORTS =
        new SimulatedMemory("I/O port space", System.getProperty("jamaica.io_ports", "0:0x10000"));

    private static final boolean LITTLE = ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN;

    private static final int PAGE_BITS = 12;
    private static final int PAGE = 1 << PAGE_BITS;

    /** Views of a page as shorts, ints and longs in host byte order, by access size. */
    private static final VarHandle[] VIEW = new VarHandle[9];

    static {
        VIEW[2] = MethodHandles.byteArrayViewVarHandle(short[].class, ByteOrder.nativeOrder());
        VIEW[4] = MethodHandles.byteArrayViewVarHandle(int[].class, ByteOrder.nativeOrder());
        VIEW[8] = MethodHandles.byteArrayViewVarHandle(long[].class, ByteOrder.nativeOrder());
    }

    private final String name;

    /** Ranges {base, size}. */
    private final List<long[]> ranges = new ArrayList<>();

    private final ConcurrentHashMap<Long, byte[]> pages = new ConcurrentHashMap<>();

    private SimulatedMemory(String name, String spec) {
        this.name = name;
        for (String r : spec.split(",")) {
            String[] bs = r.trim().split(":");
            long base = Long.decode(bs[0].trim());
            long size = Long.decode(bs[1].trim());
            if (base < 0 || size <= 0 || base + size < base) {
                throw new IllegalArgumentException(name + ": bad range " + r);
            }
            ranges.add(new long[] {base, size});
        }
    }

    /** Whether [address, address+length) lies inside one range. */
    public boolean contains(long address, long length) {
        for (long[] r : ranges) {
            if (length >= 0 && address >= r[0] && address - r[0] <= r[1] - length) {
                return true;
            }
        }
        return false;
    }

    /** Reads n (1, 2, 4 or 8) bytes at address as one value in host byte order, in the low n bytes. */
    public long read(long address, int n) {
        check(address, n);
        int at = (int) (address & (PAGE - 1));
        switch ((address & (n - 1)) == 0 ? n : 0) {
        case 1:
            return page(address)[at];
        case 2:
            return (short) VIEW[2].getVolatile(page(address), at);
        case 4:
            return (int) VIEW[4].getVolatile(page(address), at);
        case 8:
            return (long) VIEW[8].getVolatile(page(address), at);
        default:
            break;
        }
        long v = 0;
        for (int i = 0; i < n; i++) {
            long b = page(address + i)[(int) ((address + i) & (PAGE - 1))] & 0xffL;
            v |= b << (8 * (LITTLE ? i : n - 1 - i));
        }
        return v;
    }

    /** Writes the n low bytes of value at address in host byte order. */
    public void write(long address, int n, long value) {
        check(address, n);
        int at = (int) (address & (PAGE - 1));
        switch ((address & (n - 1)) == 0 ? n : 0) {
        case 1:
            page(address)[at] = (byte) value;
            return;
        case 2:
            VIEW[2].setVolatile(page(address), at, (short) value);
            return;
        case 4:
            VIEW[4].setVolatile(page(address), at, (int) value);
            return;
        case 8:
            VIEW[8].setVolatile(page(address), at, value);
            return;
        default:
            break;
        }
        for (int i = 0; i < n; i++) {
            page(address + i)[(int) ((address + i) & (PAGE - 1))] =
                (byte) (value >>> (8 * (LITTLE ? i : n - 1 - i)));
        }
    }

    private void check(long address, int n) {
        if (!contains(address, n)) {
            throw new InternalError("no " + name + " at 0x" + Long.toHexString(address)
                                    + " (" + n + " bytes)");
        }
    }

    private byte[] page(long address) {
        return pages.computeIfAbsent(address >>> PAGE_BITS, k -> new byte[PAGE]);
    }
}
