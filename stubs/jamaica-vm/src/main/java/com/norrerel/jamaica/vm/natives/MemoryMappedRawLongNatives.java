/*
 * Stand-in for the Jamaica VM's natives of
 * javax.realtime.device.MemoryMappedRawLong (001_javax): one long at a mapped
 * address of the simulated physical memory (SimulatedMemory.RAM), in the host
 * byte order. The receiver comes first and is not needed.
 */
package com.norrerel.jamaica.vm.natives;

public final class MemoryMappedRawLongNatives {

    private MemoryMappedRawLongNatives() {
    }

    public static long get(Object self, long address) {
        return SimulatedMemory.RAM.read(address, 8);
    }

    public static void set(Object self, long address, long value) {
        SimulatedMemory.RAM.write(address, 8, value);
    }
}
