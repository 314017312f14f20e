/*
 * Checks that RawMemoryAccess reads back what it wrote, in several widths and array forms, and
 * that it refuses offsets past its range and ranges outside memory. It also checks the package's
 * RAMTypeFilter, whose constructor and methods are reached by reflection. Each test builds its own
 * accessor at its own base address.
 */
package javax.realtime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import org.junit.Test;

/** Raw memory access and the RAM type filter over the stand-in's simulated physical memory (1 MiB at 0). */
public class RawMemoryTest {

    @Test
    public void valuesRoundTripInTheHostByteOrder() {
        RawMemoryAccess raw = new RawMemoryAccess(PhysicalMemoryManager.ALIGNED, 0x1000, 64);
        raw.setInt(0, 0x01020304);
        assertEquals(0x01020304, raw.getInt(0));
        byte[] bytes = new byte[4];
        raw.getBytes(0, bytes, 0, 4);
        // The expected bytes are built with ByteBuffer in ByteOrder.nativeOrder(), so the
        // assertion holds on little- and big-endian hosts alike.
        assertArrayEquals(ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(0x01020304).array(), bytes);
        raw.setLong(8, 0x1122334455667788L);
        assertEquals(0x1122334455667788L, raw.getLong(8));
        // Offset 18 is a multiple of 2 but not of 4, so the short is written at an offset that
        // suits its own size but not an int's.
        raw.setShort(18, (short) -2);
        assertEquals((short) -2, raw.getShort(18));
        raw.setInt(21, 0xcafebabe); // unaligned: byte by byte
        assertEquals(0xcafebabe, raw.getInt(21));
        // The two longs fill bytes 32 to 47, and the three shorts then take bytes 40 to 45,
        // overwriting part of the second long; each array is read back straight after its own
        // write, so the overlap does not touch either assertion.
        raw.setLongs(32, new long[] {-1L, 7L}, 0, 2);
        long[] longs = new long[2];
        raw.getLongs(32, longs, 0, 2);
        assertArrayEquals(new long[] {-1L, 7L}, longs);
        short[] shorts = {1, 2, 3};
        raw.setShorts(40, shorts, 0, 3);
        short[] back = new short[3];
        raw.getShorts(40, back, 0, 3);
        assertArrayEquals(shorts, back);
    }

    @Test(expected = OffsetOutOfBoundsException.class)
    public void anOffsetOutsideTheRangeIsRefused() {
        // A 4-byte read at offset 13 needs bytes 13 to 16, but a 16-byte range ends at offset 15,
        // so the read is refused.
        new RawMemoryAccess(PhysicalMemoryManager.ALIGNED, 0x2000, 16).getInt(13);
    }

    @Test(expected = UnsupportedPhysicalMemoryException.class)
    public void aRangeWithoutRamIsRefusedWhenMade() {
        // The range lies far beyond the simulated memory, so the constructor throws before any
        // access is made.
        new RawMemoryAccess(PhysicalMemoryManager.ALIGNED, 0x7fff0000L, 16);
    }

    @Test
    public void ramTypeFilterFindsAndChecksRanges() throws Exception {
        Constructor<?> c = Class.forName("javax.realtime.RAMTypeFilter").getDeclaredConstructor();
        c.setAccessible(true);
        Object filter = c.newInstance();
        Method find = filter.getClass().getMethod("find", long.class, long.class);
        Method contains = filter.getClass().getMethod("contains", long.class, long.class);
        find.setAccessible(true);
        contains.setAccessible(true);
        // find returns the start when the whole range lies in RAM, and -1 otherwise: 0xff000 plus
        // 0x2000 ends at 0x101000, which is past the 0x100000 end.
        assertEquals(0x4000L, find.invoke(filter, 0x4000L, 0x100L));
        assertEquals(-1L, find.invoke(filter, 0xff000L, 0x2000L)); // runs past the end of RAM
        // contains accepts the full range from 0 to 0x100000 exactly.
        assertTrue((Boolean) contains.invoke(filter, 0L, 0x100000L));
        assertFalse((Boolean) contains.invoke(filter, 0x7fff0000L, 16L));
    }
}
