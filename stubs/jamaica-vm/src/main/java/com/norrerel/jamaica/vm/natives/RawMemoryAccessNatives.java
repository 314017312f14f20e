/*
 * Stand-in for the Jamaica VM's natives of javax.realtime.RawMemoryAccess
 * (001_javax): loads and stores at a physical address, and I/O port reads and
 * writes, go to the simulated store of SimulatedMemory (RAM and the I/O port
 * space), never to an address of the host process. The receiver (a
 * RawMemoryAccess) comes first and is not needed.
 */
package com.norrerel.jamaica.vm.natives;

public final class RawMemoryAccessNatives {

    private RawMemoryAccessNatives() {
    }

    private static final SimulatedMemory RAM = SimulatedMemory.RAM;
    private static final SimulatedMemory PORTS = SimulatedMemory.IO_PORTS;

    /** Maps [base, base+size): physical and mapped addresses of the store are the same; 0 if no RAM there. */
    public static long native_mmap(Object self, long base, long size) {
        return base != 0 && RAM.contains(base, size) ? base : 0;
    }

    public static byte getByte0(Object self, long address) {
        return (byte) RAM.read(address, 1);
    }

    public static short getShort0(Object self, long address) {
        return (short) RAM.read(address, 2);
    }

    public static int getInt0(Object self, long address) {
        return (int) RAM.read(address, 4);
    }

    public static long getLong0(Object self, long address) {
        return RAM.read(address, 8);
    }

    public static void setByte0(Object self, long address, byte value) {
        RAM.write(address, 1, value);
    }

    public static void setShort0(Object self, long address, short value) {
        RAM.write(address, 2, value);
    }

    public static void setInt0(Object self, long address, int value) {
        RAM.write(address, 4, value);
    }

    public static void setLong0(Object self, long address, long value) {
        RAM.write(address, 8, value);
    }

    public static byte ioPortGetByte0(Object self, long address) {
        return (byte) PORTS.read(address, 1);
    }

    public static short ioPortGetShort0(Object self, long address) {
        return (short) PORTS.read(address, 2);
    }

    public static int ioPortGetInt0(Object self, long address) {
        return (int) PORTS.read(address, 4);
    }

    public static long ioPortGetLong0(Object self, long address) {
        return PORTS.read(address, 8);
    }

    public static void ioPortSetByte0(Object self, long address, byte value) {
        PORTS.write(address, 1, value);
    }

    public static void ioPortSetShort0(Object self, long address, short value) {
        PORTS.write(address, 2, value);
    }

    public static void ioPortSetInt0(Object self, long address, int value) {
        PORTS.write(address, 4, value);
    }

    public static void ioPortSetLong0(Object self, long address, long value) {
        PORTS.write(address, 8, value);
    }
}
