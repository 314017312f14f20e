/*
 * Stand-in for the Jamaica VM's natives of
 * javax.realtime.device.MemoryMappedRawInt (001_javax): one int at a mapped
 * address of the simulated physical memory (SimulatedMemory.RAM), in the host
 * byte order. The receiver comes first and is not needed.
 */
package com.norrerel.jamaica.vm.natives;

public final class MemoryMappedRawIntNatives {

    private MemoryMappedRawIntNatives() {
    }

    public static int get(Object self, long address) {
        return (int) SimulatedMemory.RAM.read(address, 4);
    }

    public static void set(Object self, long address, int value) {
        SimulatedMemory.RAM.write(address, 4, value);
    }
}
