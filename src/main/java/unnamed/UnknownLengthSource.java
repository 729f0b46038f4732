/*
 * Reads an HTTP/1 response body with no declared length, passing bytes on from the connection
 * until it reports end of stream, then marks the body complete.
 */
package unnamed;

import java.io.IOException;

/**
 * A body that ends when the connection closes.
 */
public final class UnknownLengthSource extends AbstractBodySource {
    public boolean inputExhausted;

    public UnknownLengthSource(Http1Codec codec) {
        super(codec);
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        if (closed) {
            throw new IllegalStateException("closed");
        }
        // After the first -1, every later read returns -1 without touching the connection.
        if (inputExhausted) {
            return -1L;
        }
        long read = readFromConnection(sink, byteCount);
        if (read == -1L) {
            inputExhausted = true;
            responseBodyComplete();
        }
        return read;
    }

    @Override
    public void close() {
        if (!closed) {
            // Closing before the end still completes the body, and read and close together
            // complete it at most once.
            if (!inputExhausted) {
                responseBodyComplete();
            }
            closed = true;
        }
    }
}
