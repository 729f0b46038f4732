/*
 * Buffers writes in an in-memory Buffer in front of a Sink. Each write method appends to the
 * buffer and then calls emitCompleteSegments, which forwards everything except the bytes of a
 * partly filled, owned tail segment. emit forwards all buffered bytes; flush does the same and
 * then flushes the sink. close forwards what remains, closes the sink and rethrows the first
 * failure. Once closed, every write, emit and flush path calls
 * ThrowHelpers.throwIllegalStateWithMessage("closed").
 */
package unnamed;

import java.nio.ByteBuffer;

import okio.ByteString;
import okio.Timeout;

public final class RealBufferedSink implements BufferedSink {
    public final Buffer buffer;
    /**
     * Set only by close; isOpen reports its negation.
     */
    public boolean closed;
    public final Sink sink;

    public RealBufferedSink(final Sink sink) {
        // getClass() makes a null sink fail here with a NullPointerException.
        sink.getClass();
        this.sink = sink;
        this.buffer = new Buffer();
    }

    @Override
    public final Timeout timeout() {
        return this.sink.timeout();
    }

    @Override
    public final void write(final Buffer source, final long byteCount) {
        source.getClass();
        if (this.closed) {
            ThrowHelpers.throwIllegalStateWithMessage("closed");
        } else {
            this.buffer.write(source, byteCount);
            this.emitCompleteSegments();
        }
    }

    @Override
    public final void close() {
        if (!this.closed) {
            final Sink sink = this.sink;
            // t keeps the first failure, so sink.close is attempted even when the final write
            // threw.
            Throwable t = null;
            try {
                final Buffer buffer = this.buffer;
                if (buffer.size > 0L) {
                    sink.write(buffer, buffer.size);
                }
            } catch (Throwable t2) {
                t = t2;
            }
            try {
                sink.close();
            } catch (Throwable t3) {
                if (t == null) {
                    t = t3;
                }
            }
            // Set before rethrowing, so a second close call does nothing.
            this.closed = true;
            if (t != null) {
                // sneakyThrow never returns; the throw keyword only satisfies the compiler.
                throw sneakyThrow(t);
            }
        }
    }

    @Override
    public final BufferedSink emit() {
        if (this.closed) {
            ThrowHelpers.throwIllegalStateWithMessage("closed");
            // Reached only if the helper returns without throwing.
            return null;
        }
        final Buffer buffer = this.buffer;
        final long size = buffer.size;
        if (size > 0L) {
            // Forwards all buffered bytes, including a partial tail, but does not flush the sink.
            this.sink.write(buffer, size);
        }
        return this;
    }

    public final BufferedSink emitCompleteSegments() {
        if (this.closed) {
            ThrowHelpers.throwIllegalStateWithMessage("closed");
            return null;
        }
        final Buffer buffer = this.buffer;
        // A tail segment with limit below Segment.SIZE and owner set has its limit - pos bytes
        // held back. For example, 10,000 buffered bytes with a tail at pos 0, limit 1,808 forwards
        // 8,192.
        long n = buffer.size;
        // An empty buffer skips the tail check.
        if (n != 0L) {
            final Segment head = buffer.head;
            final Segment prev = head.prev;
            final int limit = prev.limit;
            // 아직 채워지는 중인 마지막 세그먼트의 바이트는 보내지 않음
            if (limit < Segment.SIZE && prev.owner) {
                n -= (long) (limit - prev.pos);
            }
        }
        // n can be zero when every buffered byte sits in the partial tail; then nothing is sent.
        if (n > 0L) {
            this.sink.write(buffer, n);
        }
        return this;
    }

    @Override
    public final void flush() {
        if (this.closed) {
            ThrowHelpers.throwIllegalStateWithMessage("closed");
        } else {
            final Buffer buffer = this.buffer;
            if (buffer.size > 0L) {
                this.sink.write(buffer, buffer.size);
            }
            // The sink is flushed even when the buffer was empty.
            this.sink.flush();
        }
    }

    @Override
    public final Buffer getBuffer() {
        // Bytes written straight into this buffer are forwarded only by the next emit, write,
        // flush or close.
        return this.buffer;
    }

    @Override
    public final boolean isOpen() {
        return !this.closed;
    }

    @Override
    public final BufferedSink writeUtf8(final String s) {
        s.getClass();
        if (this.closed) {
            ThrowHelpers.throwIllegalStateWithMessage("closed");
            return null;
        }
        this.buffer.writeUtf8(s);
        this.emitCompleteSegments();
        return this;
    }

    @Override
    public final BufferedSink write(final ByteString byteString) {
        byteString.getClass();
        if (this.closed) {
            ThrowHelpers.throwIllegalStateWithMessage("closed");
            return null;
        }
        this.buffer.writeByteString(byteString);
        this.emitCompleteSegments();
        return this;
    }

    @Override
    public final String toString() {
        return "buffer(" + this.sink + ')';
    }

    @Override
    public final int write(final ByteBuffer byteBuffer) {
        byteBuffer.getClass();
        if (this.closed) {
            ThrowHelpers.throwIllegalStateWithMessage("closed");
            return 0;
        }
        // Returns the byte count reported by the buffer, not the count forwarded to the sink.
        final int write = this.buffer.write(byteBuffer);
        this.emitCompleteSegments();
        return write;
    }

    @Override
    public final BufferedSink writeByte(final int n) {
        if (this.closed) {
            ThrowHelpers.throwIllegalStateWithMessage("closed");
            return null;
        }
        this.buffer.writeByte(n);
        this.emitCompleteSegments();
        return this;
    }

    @Override
    public final BufferedSink writeInt(final int n) {
        if (this.closed) {
            ThrowHelpers.throwIllegalStateWithMessage("closed");
            return null;
        }
        this.buffer.writeInt(n);
        this.emitCompleteSegments();
        return this;
    }

    @Override
    public final BufferedSink writeShort(final int n) {
        if (this.closed) {
            ThrowHelpers.throwIllegalStateWithMessage("closed");
            return null;
        }
        this.buffer.writeShort(n);
        this.emitCompleteSegments();
        return this;
    }

    @Override
    public final BufferedSink write(final byte[] array) {
        if (this.closed) {
            ThrowHelpers.throwIllegalStateWithMessage("closed");
            return null;
        }
        this.buffer.write(array, array.length);
        this.emitCompleteSegments();
        return this;
    }

    // 검사 예외를 선언 없이 그대로 다시 던짐
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to T is erased, so no run-time check happens, and a checked exception
        // propagates without a throws clause at the call site.
        throw (T) thrown;
    }
}
