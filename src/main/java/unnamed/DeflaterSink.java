package unnamed;

import java.util.zip.Deflater;

import okio.Timeout;

/**
 * Deflates what is written to it into a buffer (okio's DeflaterSink). flush() sync-flushes; close()
 * finishes the stream and ends the deflater.
 */
public final class DeflaterSink implements Sink {
    public final Buffer2 sink;
    public final Deflater deflater;
    private boolean closed;

    public DeflaterSink(Buffer2 sink, Deflater deflater) {
        this.sink = sink;
        this.deflater = deflater;
    }

    @Override
    public void b(Buffer2 source, long byteCount) {
        while (byteCount > 0L) {
            Segment head = source.head;
            int n = (int) Math.min(byteCount, head.limit - head.pos);
            deflater.setInput(head.data, head.pos, n);
            deflate(false);
            try {
                source.skip(n);
            } catch (java.io.EOFException e) {
                throw new IllegalStateException(e);
            }
            byteCount -= n;
        }
    }

    private void deflate(boolean syncFlush) {
        while (true) {
            Segment tail = sink.writableSegment(1);
            int room = Segment.SIZE - tail.limit;
            int n = syncFlush ? deflater.deflate(tail.data, tail.limit, room, Deflater.SYNC_FLUSH)
                    : deflater.deflate(tail.data, tail.limit, room);
            if (n > 0) {
                tail.limit += n;
                sink.size += n;
            } else {
                // With room left, no output means the deflater has nothing more to give.
                return;
            }
        }
    }

    @Override
    public void flush() {
        deflate(true);
    }

    @Override
    public void close() {
        if (!closed) {
            deflater.finish();
            deflate(false);
            deflater.end();
            closed = true;
        }
    }

    @Override
    public Timeout timeout() {
        return Timeout.NONE;
    }
}
