/*
 * Stand-in for the Jamaica VM's natives of
 * javax.realtime.device.MemoryMappedRawShort (001_javax): one short at a mapped
 * address of the simulated physical memory (SimulatedMemory.RAM), in the host
 * byte order. The receiver comes first and is not needed.
 */
package com.norrerel.jamaica.vm.natives;

public final class MemoryMappedRawShortNatives {

    private MemoryMappedRawShortNatives() {
    }

    public static short get(Object self, long address) {
        return (short) SimulatedMemory.RAM.read(address, 2);
    }

    public static void set(Object self, long address, short value) {
        SimulatedMemory.RAM.write(address, 2, value);
    }
}
