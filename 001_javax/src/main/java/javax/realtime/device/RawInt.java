package javax.realtime.device;

/**
 * The {@link RawInt RawInt} interface allows reading and writing ints in
 * a section of raw memory.
 *
 **/
public interface RawInt extends RawIntReader, RawIntWriter {
}
