package javax.realtime.device;

/**
 * Names a kind of raw memory, e.g. {@link RawMemoryFactory#MEMORY_MAPPED_REGION
 * memory-mapped memory}. A {@link RawMemoryRegionFactory} makes accessors for
 * one region.
 *
 **/
public final class RawMemoryRegion {
  private final String name_;

  RawMemoryRegion(String name) {
    name_ = name;
  }

  /**
   * Get the name of this region.
   *
   * @return the name
   */
  public String getName() { return name_; }

  @Override
  public String toString() { return name_; }
}
