package unnamed;

import java.io.Closeable;

import okio.Timeout;

/**
 * A stream of bytes to write (okio's Sink). write moves byteCount bytes out of source.
 */
public interface Sink extends Closeable {
    void write(Buffer source, long byteCount);

    void flush();

    @Override
    void close();

    Timeout timeout();
}
