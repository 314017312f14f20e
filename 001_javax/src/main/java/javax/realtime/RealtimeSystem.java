package javax.realtime;

import java.nio.ByteOrder;

/**
 * System-wide realtime properties: the byte order of the memory and the
 * realtime security manager.
 */
public final class RealtimeSystem
{
  public static final byte BIG_ENDIAN = 0;
  public static final byte LITTLE_ENDIAN = 1;

  /** The byte order of this machine's memory. */
  public static final byte BYTE_ORDER =
    ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN ? BIG_ENDIAN : LITTLE_ENDIAN;

  private static final RealtimeSecurity security = new RealtimeSecurity();

  private static final GarbageCollector gc = new MarkAndSweepCollector();

  private RealtimeSystem()
  {
  }

  public static RealtimeSecurity getSecurityManager()
  {
    return security;
  }

  /** The VM's garbage collector. */
  public static GarbageCollector currentGC()
  {
    return gc;
  }
}
