package unnamed;

import java.io.ByteArrayOutputStream;

/** A ByteArrayOutputStream whose internal array can be read without a copy. */
public final class ExposedByteArrayOutputStream extends ByteArrayOutputStream {
    /** The internal array; only the first size() bytes are written. */
    public final byte[] buffer() {
        return buf;
    }
}
