package javax.realtime.device;

/**
 * The {@link RawShort RawShort} interface allows reading and writing shorts in
 * a section of raw memory.
 *
 **/
public interface RawShort extends RawShortReader, RawShortWriter {
}
