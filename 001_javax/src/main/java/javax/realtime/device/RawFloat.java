package javax.realtime.device;

/**
 * The {@link RawFloat RawFloat} interface allows reading and writing floats in
 * a section of raw memory.
 *
 **/
public interface RawFloat extends RawFloatReader, RawFloatWriter {
}
