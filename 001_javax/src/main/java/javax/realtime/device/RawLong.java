package javax.realtime.device;

/**
 * The {@link RawLong RawLong} interface allows reading and writing longs in
 * a section of raw memory.
 *
 **/
public interface RawLong extends RawLongReader, RawLongWriter {
}
