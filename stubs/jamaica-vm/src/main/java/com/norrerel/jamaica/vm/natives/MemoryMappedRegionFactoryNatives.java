/*
 * Stand-in for the Jamaica VM's native of
 * javax.realtime.device.MemoryMappedRegionFactory (001_javax): mapping a
 * physical range of the simulated physical memory (SimulatedMemory.RAM).
 * Mapped and physical addresses of the store are the same.
 */
package com.norrerel.jamaica.vm.natives;

public final class MemoryMappedRegionFactoryNatives {

    private MemoryMappedRegionFactoryNatives() {
    }

    /** The mapped address of count bytes at base, 0 if that is not all RAM (0 itself cannot be mapped). */
    public static long map(long base, int count) {
        return base != 0 && count > 0 && SimulatedMemory.RAM.contains(base, count) ? base : 0;
    }
}
