/*
 * Reads a body of declared length, counting down bytesRemaining; reaching zero completes the body,
 * while an early end of stream or a close before zero abandons it.
 */
package unnamed;

import java.io.IOException;
import java.net.ProtocolException;

/**
 * A body of a known length.
 */
public final class FixedLengthSource extends AbstractBodySource {
    public long bytesRemaining;

    public FixedLengthSource(Http1Codec codec, long bytesRemaining) {
        super(codec);
        this.bytesRemaining = bytesRemaining;
        // A zero-length body completes at once, so read returns -1 without touching the
        // connection.
        if (bytesRemaining == 0L) {
            responseBodyComplete();
        }
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        if (closed) {
            throw new IllegalStateException("closed");
        }
        if (bytesRemaining == 0L) {
            return -1L;
        }
        // Never asks past the body: with 5 bytes left and byteCount 8192, at most 5 are read.
        long read = readFromConnection(sink, Math.min(bytesRemaining, byteCount));
        if (read == -1L) {
            abandon();
            throw new ProtocolException("unexpected end of stream");
        }
        bytesRemaining -= read;
        if (bytesRemaining == 0L) {
            responseBodyComplete();
        }
        return read;
    }

    @Override
    public void close() {
        if (!closed) {
            if (bytesRemaining != 0L) {
                abandon();
            }
            closed = true;
        }
    }
}
