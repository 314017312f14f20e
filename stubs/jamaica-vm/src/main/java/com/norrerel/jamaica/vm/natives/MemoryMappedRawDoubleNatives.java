/*
 * Stand-in for the Jamaica VM's natives of
 * javax.realtime.device.MemoryMappedRawDouble (001_javax): one double at a mapped
 * address of the simulated physical memory (SimulatedMemory.RAM), in the host
 * byte order. The receiver comes first and is not needed.
 */
package com.norrerel.jamaica.vm.natives;

public final class MemoryMappedRawDoubleNatives {

    private MemoryMappedRawDoubleNatives() {
    }

    public static double get(Object self, long address) {
        return Double.longBitsToDouble(SimulatedMemory.RAM.read(address, 8));
    }

    public static void set(Object self, long address, double value) {
        SimulatedMemory.RAM.write(address, 8, Double.doubleToRawLongBits(value));
    }
}
