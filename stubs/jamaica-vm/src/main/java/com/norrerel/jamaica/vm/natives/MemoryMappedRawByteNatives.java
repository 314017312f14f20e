/*
 * Stand-in for the Jamaica VM's natives of
 * javax.realtime.device.MemoryMappedRawByte (001_javax): one byte at a mapped
 * address of the simulated physical memory (SimulatedMemory.RAM), in the host
 * byte order. The receiver comes first and is not needed.
 */
package com.norrerel.jamaica.vm.natives;

public final class MemoryMappedRawByteNatives {

    private MemoryMappedRawByteNatives() {
    }

    public static byte get(Object self, long address) {
        return (byte) SimulatedMemory.RAM.read(address, 1);
    }

    public static void set(Object self, long address, byte value) {
        SimulatedMemory.RAM.write(address, 1, value);
    }
}
