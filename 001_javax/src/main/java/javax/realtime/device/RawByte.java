package javax.realtime.device;

/**
 * The {@link RawByte RawByte} interface allows reading and writing bytes in
 * a section of raw memory.
 *
 **/
public interface RawByte extends RawByteReader, RawByteWriter {
}
