package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import okio.Timeout;

/**
 * Inflates the bytes of a source (okio's InflaterSource).
 */
public final class InflaterSource implements Source {
    public final RealBufferedSource source;
    public final Inflater inflater;
    private int bufferBytesHeldByInflater;
    private boolean closed;

    public InflaterSource(RealBufferedSource source, Inflater inflater) {
        this.source = source;
        this.inflater = inflater;
    }

    @Override
    public long read(Buffer2 sink, long byteCount) throws IOException {
        while (true) {
            long n = readOrInflate(sink, byteCount);
            if (n > 0L) {
                return n;
            }
            if (inflater.finished() || inflater.needsDictionary()) {
                return -1L;
            }
            if (source.exhausted()) {
                throw new EOFException("source exhausted prematurely");
            }
        }
    }

    private long readOrInflate(Buffer2 sink, long byteCount) throws IOException {
        if (closed) {
            throw new IllegalStateException("closed");
        }
        if (byteCount == 0L) {
            return 0L;
        }
        try {
            Segment tail = sink.writableSegment(1);
            int toRead = (int) Math.min(byteCount, Segment.SIZE - tail.limit);
            // Feeds the inflater the source's head segment when it needs input.
            if (inflater.needsInput() && !source.exhausted()) {
                Segment head = source.buffer.head;
                bufferBytesHeldByInflater = head.limit - head.pos;
                inflater.setInput(head.data, head.pos, bufferBytesHeldByInflater);
            }
            int inflated = inflater.inflate(tail.data, tail.limit, toRead);
            if (bufferBytesHeldByInflater != 0) {
                int consumed = bufferBytesHeldByInflater - inflater.getRemaining();
                bufferBytesHeldByInflater -= consumed;
                source.skip(consumed);
            }
            if (inflated > 0) {
                tail.limit += inflated;
                sink.size += inflated;
                return inflated;
            }
            if (tail.pos == tail.limit && sink.size == 0L) {
                sink.head = null;
            }
            return 0L;
        } catch (DataFormatException e) {
            throw new IOException(e);
        }
    }

    @Override
    public Timeout timeout() {
        return source.timeout();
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
