package unnamed;

/** Receives what a ByteBufferReader read. */
public interface ReadCallback {
}
