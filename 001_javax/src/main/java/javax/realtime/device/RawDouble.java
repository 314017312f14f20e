package javax.realtime.device;

/**
 * The {@link RawDouble RawDouble} interface allows reading and writing
 * doubles in a section of raw memory.
 *
 **/
public interface RawDouble extends RawDoubleReader, RawDoubleWriter {
}
