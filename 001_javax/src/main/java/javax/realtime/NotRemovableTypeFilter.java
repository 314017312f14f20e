package javax.realtime;

/**
 * Base of the filters of physical memory types whose memory cannot be
 * removed while the system runs (e.g. RAM).
 */
abstract class NotRemovableTypeFilter
{
  NotRemovableTypeFilter()
  {
  }

  /** The first address of a usable range base..base+size, or -1. */
  public abstract long find(long base, long size);

  /** Whether the range base..base+size is memory of this type. */
  public abstract boolean contains(long base, long size);

  /** Memory of this type is never removed. */
  public boolean isRemovable()
  {
    return false;
  }
}
