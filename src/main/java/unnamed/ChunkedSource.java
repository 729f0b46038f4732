/*
 * read takes at most the rest of the current chunk from the connection; at each chunk boundary
 * readChunkSize parses the next size line. A zero size reads and drops the trailers, marks the
 * codec's body complete and ends the stream with -1.
 */
package unnamed;

import java.io.IOException;
import java.net.ProtocolException;

/**
 * A chunked body: hex size lines, chunk data, and trailers after the last (empty) chunk.
 */
public final class ChunkedSource extends AbstractBodySource {
    public final HttpUrl url;
    /**
     * -1 means no size line has been read yet, so no CRLF precedes the first size.
     */
    public long bytesRemainingInChunk = -1L;
    public boolean hasMoreChunks = true;

    public ChunkedSource(Http1Codec codec, HttpUrl url) {
        super(codec);
        this.url = url;
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        if (closed) {
            throw new IllegalStateException("closed");
        }
        if (!hasMoreChunks) {
            return -1L;
        }
        if (bytesRemainingInChunk == 0L || bytesRemainingInChunk == -1L) {
            readChunkSize();
            if (!hasMoreChunks) {
                return -1L;
            }
        }
        // Capped at the chunk's remainder so one read never runs into the next size line;
        // byteCount 8192 with 100 bytes left asks for 100.
        long read = readFromConnection(sink, Math.min(byteCount, bytesRemainingInChunk));
        // The connection ended mid-chunk, so the body is cut short: the connection is retired and
        // the read fails.
        if (read == -1L) {
            abandon();
            throw new ProtocolException("unexpected end of stream");
        }
        bytesRemainingInChunk -= read;
        return read;
    }

    private void readChunkSize() throws IOException {
        RealBufferedSource source = (RealBufferedSource) codec.source;
        // The CRLF after the previous chunk's data.
        if (bytesRemainingInChunk != -1L) {
            source.readUtf8LineStrict();
        }
        String extensions;
        try {
            bytesRemainingInChunk = source.readHexadecimalUnsignedLong();
            extensions = source.readUtf8LineStrict().trim();
        } catch (NumberFormatException e) {
            throw new ProtocolException(e.getMessage());
        }
        // "1a;name=v" passes as 26 bytes, since text after the size must be empty or begin with
        // ';'; "1a x" fails.
        if (bytesRemainingInChunk < 0L || !extensions.isEmpty() && !extensions.startsWith(";")) {
            throw new ProtocolException("expected chunk size and optional extensions but was \""
                    + bytesRemainingInChunk + extensions + '"');
        }
        if (bytesRemainingInChunk == 0L) {
            hasMoreChunks = false;
            // The trailers are read off the stream and dropped.
            ((BufferSourceWrapper) codec.headersReader).readHeaders();
            responseBodyComplete();
        }
    }

    @Override
    public void close() {
        if (!closed) {
            // Closing before the zero-size chunk leaves body bytes unread, so abandon retires the
            // connection.
            if (hasMoreChunks) {
                abandon();
            }
            closed = true;
        }
    }
}
