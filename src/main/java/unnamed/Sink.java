package unnamed;

import java.io.Closeable;

import okio.Timeout;

/**
 * A stream of bytes to write (okio's Sink). b moves byteCount bytes out of source.
 */
public interface Sink extends Closeable {
    void b(Buffer2 source, long byteCount);

    void flush();

    @Override
    void close();

    Timeout timeout();
}
