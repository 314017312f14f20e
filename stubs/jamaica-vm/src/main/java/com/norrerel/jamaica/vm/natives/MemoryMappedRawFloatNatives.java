/*
 * Stand-in for the Jamaica VM's natives of
 * javax.realtime.device.MemoryMappedRawFloat (001_javax): one float at a mapped
 * address of the simulated physical memory (SimulatedMemory.RAM), in the host
 * byte order. The receiver comes first and is not needed.
 */
package com.norrerel.jamaica.vm.natives;

public final class MemoryMappedRawFloatNatives {

    private MemoryMappedRawFloatNatives() {
    }

    public static float get(Object self, long address) {
        return Float.intBitsToFloat((int) SimulatedMemory.RAM.read(address, 4));
    }

    public static void set(Object self, long address, float value) {
        SimulatedMemory.RAM.write(address, 4, Float.floatToRawIntBits(value));
    }
}
