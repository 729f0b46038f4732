package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.util.zip.Inflater;

/**
 * Inflates the bytes of a source (okio's InflaterSource). Only close() is used: it ends the
 * inflater and closes the source.
 */
public final class InflaterSource implements Closeable {
    public final RealBufferedSource source;
    public final Inflater inflater;
    private boolean closed;

    public InflaterSource(RealBufferedSource source, Inflater inflater) {
        this.source = source;
        this.inflater = inflater;
    }

    @Override
    public void close() throws IOException {
        if (!closed) {
            inflater.end();
            closed = true;
            source.close();
        }
    }
}
