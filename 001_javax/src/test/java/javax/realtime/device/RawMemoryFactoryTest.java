/*
 * Builds typed raw memory accessors from the default RawMemoryFactory over the memory-mapped
 * region. It checks that each type stores and returns values, and that elements sit at the element
 * size times the stride. It also checks that indices past the count, and ranges outside memory,
 * are refused. Some checks read the same bytes back through a RawMemoryAccess to show where the
 * elements land; each accessor gets its own base address and none of the ranges overlap.
 */
package javax.realtime.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import javax.realtime.OffsetOutOfBoundsException;
import javax.realtime.PhysicalMemoryManager;
import javax.realtime.RawMemoryAccess;
import javax.realtime.SizeOutOfBoundsException;
import org.junit.Test;

/** Device raw memory through RawMemoryFactory, over the stand-in's simulated physical memory. */
public class RawMemoryFactoryTest {

    private static final RawMemoryFactory F = RawMemoryFactory.getDefaultFactory();
    private static final RawMemoryRegion MM = RawMemoryFactory.MEMORY_MAPPED_REGION;

    @Test
    public void accessorsOfEachTypeRoundTripValues() {
        // The arguments are region, base, element count and stride; element 1 of an int accessor
        // with stride 1 sits 4 bytes from the base, as the RawMemoryAccess read confirms.
        RawInt ints = F.createRawInt(MM, 0x3000, 4, 1);
        ints.setInt(1, 42);
        assertEquals(42, ints.getInt(1));
        assertEquals(42, new RawMemoryAccess(PhysicalMemoryManager.ALIGNED, 0x3000, 16).getInt(4));
        // Writing four values from index 1 of a four-element accessor only fills indices 1 to 3,
        // so the count written is 3 and the 8 is dropped.
        assertEquals(3, ints.set(1, new int[] {5, 6, 7, 8})); // only 3 fit
        int[] back = new int[4];
        assertEquals(4, ints.get(0, back));
        // Index 0 was never written here, so it reads 0.
        assertArrayEquals(new int[] {0, 5, 6, 7}, back);
        RawByte b = F.createRawByte(MM, 0x3100, 8, 1);
        b.setByte(7, (byte) -1);
        assertEquals((byte) -1, b.getByte(7));
        RawShort s = F.createRawShort(MM, 0x3200, 2, 1);
        s.setShort((short) 0x1234);
        assertEquals((short) 0x1234, s.getShort());
        RawLong l = F.createRawLong(MM, 0x3300, 2, 1);
        l.setLong(1, Long.MIN_VALUE);
        assertEquals(Long.MIN_VALUE, l.getLong(1));
        RawFloatWriter fw = F.createRawFloatWriter(MM, 0x3400, 2, 1);
        fw.setFloat(1, 1.5f);
        assertEquals(1.5f, F.createRawFloatReader(MM, 0x3400, 2, 1).getFloat(1), 0f);
        RawDouble d = F.createRawDouble(MM, 0x3500, 2, 1);
        d.set(0, new double[] {Math.PI, -0.0});
        assertEquals(Math.PI, d.getDouble(0), 0d);
        // Raw bits are compared because a zero-delta assertEquals treats -0.0 and 0.0 as equal,
        // and the sign has to survive the round trip.
        assertEquals(Double.doubleToRawLongBits(-0.0), Double.doubleToRawLongBits(d.getDouble(1)));
    }

    @Test
    public void aStrideSpacesTheElements() {
        // With stride 2, each 4-byte element starts 8 bytes after the previous one, so elements 0
        // to 3 land at int positions 0, 2, 4 and 6 of the 32 bytes read back, with zeros between
        // them.
        RawIntWriter w = F.createRawIntWriter(MM, 0x3700, 4, 2);
        assertEquals(3, w.set(0, new int[] {1, 2, 3}));
        w.setInt(3, 4);
        int[] back = new int[8];
        new RawMemoryAccess(PhysicalMemoryManager.ALIGNED, 0x3700, 32).getInts(0, back, 0, 8);
        assertArrayEquals(new int[] {1, 0, 2, 0, 3, 0, 4, 0}, back);
    }

    @Test
    public void outOfRangeIsRefused() {
        try {
            // A count of 4 gives indices 0 to 3, so index 4 is one past the end.
            F.createRawInt(MM, 0x3600, 4, 1).getInt(4);
            fail("index past the range");
        } catch (OffsetOutOfBoundsException e) {
            // expected
        }
        try {
            // Here the factory reports a range outside memory as SizeOutOfBoundsException, and
            // does so when the accessor is created.
            F.createRawByte(MM, 0x7fff0000L, 16, 1);
            fail("no physical memory there");
        } catch (SizeOutOfBoundsException e) {
            // expected
        }
    }
}
