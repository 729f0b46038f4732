package unnamed;

import java.io.Closeable;
import java.util.zip.Deflater;

/**
 * Deflates into a buffer (okio's DeflaterSink). Only close() is used: it finishes the stream into
 * the buffer and ends the deflater.
 */
public final class DeflaterSink implements Closeable {
    public final Buffer sink;
    public final Deflater deflater;
    private boolean closed;

    public DeflaterSink(Buffer sink, Deflater deflater) {
        this.sink = sink;
        this.deflater = deflater;
    }

    @Override
    public void close() {
        if (!closed) {
            deflater.finish();
            while (true) {
                Segment tail = sink.writableSegment(1);
                int n = deflater.deflate(tail.data, tail.limit, Segment.SIZE - tail.limit);
                // With room left, no output means the deflater has nothing more to give.
                if (n == 0) {
                    break;
                }
                tail.limit += n;
                sink.size += n;
            }
            deflater.end();
            closed = true;
        }
    }
}
