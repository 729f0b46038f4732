/*
 * Wraps a Source and pulls its bytes into an internal Buffer, up to Segment.SIZE at a time, so
 * callers can look ahead, scan for a byte, and take lines or hex numbers while unused bytes stay
 * buffered. request is the one gate that fills the buffer; read, indexOf and the parsers all draw
 * from it, and close releases both the source and the buffered bytes.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

/**
 * Reads ahead from a source into a buffer (okio's RealBufferedSource).
 */
public final class RealBufferedSource implements Source {
    public final Source source;
    public final Buffer buffer = new Buffer();
    public boolean closed;

    public RealBufferedSource(Source source) {
        this.source = source;
    }

    /** True once at least byteCount bytes are buffered; false if the source ends first. */
    public boolean request(long byteCount) throws IOException {
        if (closed) {
            throw new IllegalStateException("closed");
        }
        // Each pass asks the source for up to one segment; a short read just loops again, so only
        // an exhausted source ends it early.
        while (buffer.size < byteCount) {
            if (source.read(buffer, Segment.SIZE) == -1L) {
                return false;
            }
        }
        return true;
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        if (!request(1L)) {
            return -1L;
        }
        // Hands over only bytes already buffered, so one call reads the source at most once.
        return buffer.read(sink, Math.min(byteCount, buffer.size));
    }

    public long indexOf(byte b, long fromIndex, long toIndex) throws IOException {
        while (fromIndex < toIndex) {
            long result = buffer.indexOf(b, fromIndex, toIndex);
            if (result != -1L) {
                return result;
            }
            long lastSize = buffer.size;
            if (lastSize >= toIndex || source.read(buffer, Segment.SIZE) == -1L) {
                return -1L;
            }
            // Bytes below the old size were already searched, so the next pass starts at the first
            // newly read byte.
            fromIndex = Math.max(fromIndex, lastSize);
        }
        return -1L;
    }

    public String readUtf8LineStrict() throws IOException {
        return readUtf8LineStrict(Long.MAX_VALUE);
    }

    /** A line of at most limit bytes before "\n" or "\r\n"; EOFException if none. */
    public String readUtf8LineStrict(long limit) throws IOException {
        // One extra byte lets a newline right after limit bytes still count; Long.MAX_VALUE stays
        // as it is so the addition cannot overflow.
        long scanLength = limit == Long.MAX_VALUE ? Long.MAX_VALUE : limit + 1L;
        long newline = indexOf((byte) '\n', 0L, scanLength);
        if (newline != -1L) {
            return buffer.readUtf8Line(newline);
        }
        // With limit 3 and "abc\r\n", no "\n" lies in the first 4 bytes, but index 3 holds "\r"
        // and index 4 holds "\n", so the line is taken up to index 4.
        if (scanLength < Long.MAX_VALUE && request(scanLength) && buffer.getByte(scanLength - 1L) == '\r'
                && request(scanLength + 1L) && buffer.getByte(scanLength) == '\n') {
            return buffer.readUtf8Line(scanLength);
        }
        throw new EOFException("\\n not found: limit=" + Math.min(buffer.size, limit));
    }

    /** Reads hex digits, such as a chunk size. */
    public long readHexadecimalUnsignedLong() throws IOException {
        if (!request(1L)) {
            throw new EOFException();
        }
        long value = 0L;
        int digits = 0;
        while (request(digits + 1L)) {
            int c = Character.digit(buffer.getByte(digits), 16);
            if (c == -1) {
                break;
            }
            // A set top nibble would be shifted out, so at most 16 significant hex digits fit.
            if ((value & 0xf000000000000000L) != 0L) {
                throw new NumberFormatException("Number too large");
            }
            value = value << 4 | c;
            digits++;
        }
        if (digits == 0) {
            throw new NumberFormatException("Expected leading [0-9a-fA-F] character but was 0x"
                    + Integer.toHexString(buffer.getByte(0L) & 0xff));
        }
        // Only the digits are consumed: for "1a;" the value is 26 and ";" stays buffered for the
        // caller.
        buffer.skip(digits);
        return value;
    }

    @Override
    public void close() throws IOException {
        if (!closed) {
            closed = true;
            source.close();
            buffer.clear();
        }
    }
}
