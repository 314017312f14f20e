package javax.realtime;

import java.util.ArrayList;
import java.util.List;

/**
 * The registry of physical memory: the type names a raw memory access may
 * ask for, and the ranges reserved so far with their types.
 */
public final class PhysicalMemoryManager
{
  /** Memory that is aligned to its access size. */
  public static final Object ALIGNED = "ALIGNED";
  /** Memory whose multi-byte values are stored in the other byte order. */
  public static final Object BYTESWAP = "BYTESWAP";
  /** Memory that is accessed by direct memory access. */
  public static final Object DMA = "DMA";
  /** Memory shared with other processes or processors. */
  public static final Object SHARED = "SHARED";
  /** I/O ports (Jamaica). */
  public static final Object IO_PAGE = "IO_PAGE";

  /** A reserved range with its type. */
  private static final class Range
  {
    final Object type;
    final long base;
    final long size;

    Range(Object type, long base, long size)
    {
      this.type = type;
      this.base = base;
      this.size = size;
    }

    boolean overlaps(long base, long size)
    {
      return base < this.base + this.size && this.base < base + size;
    }
  }

  private static final List<Range> reserved = new ArrayList<Range>();

  private static final RAMTypeFilter ram = new RAMTypeFilter();

  private PhysicalMemoryManager()
  {
  }

  /**
   * Checks that base and size describe a range of the address space.
   *
   * @throws OffsetOutOfBoundsException if base is negative.
   * @throws SizeOutOfBoundsException if size is negative or the range
   *         extends beyond the address space.
   */
  static void check(long base, long size)
  {
    if (base < 0) {
      throw new OffsetOutOfBoundsException("base is negative: " + base);
    }
    if (size < 0 || base + size < 0) {
      throw new SizeOutOfBoundsException("illegal size " + size
                                         + " at base " + base);
    }
  }

  /**
   * Records that the range base..base+size is used as memory of the given
   * type (null for none).
   *
   * @throws UnsupportedPhysicalMemoryException if the range is not an
   *         IO_PAGE range and not RAM.
   * @throws MemoryTypeConflictException if the range overlaps a range that
   *         was reserved with another (non-null) type.
   */
  static void reserve(Object type, long base, long size)
  {
    if (type != IO_PAGE && !ram.contains(base, size)) {
      throw new UnsupportedPhysicalMemoryException("no RAM at " + base + "+"
                                                   + size);
    }
    synchronized (reserved) {
      for (Range r : reserved) {
        if (r.overlaps(base, size) && r.type != type
            && r.type != null && type != null) {
          throw new MemoryTypeConflictException(
            "range " + base + "+" + size + " of type " + type
            + " overlaps range " + r.base + "+" + r.size + " of type "
            + r.type);
        }
      }
      reserved.add(new Range(type, base, size));
    }
  }
}
