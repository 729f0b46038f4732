package unnamed;

import java.io.Closeable;
import java.io.IOException;

/**
 * A stream of bytes to read (okio's Source).
 */
public interface Source extends Closeable {
    /** Moves up to byteCount bytes into sink; -1 once exhausted. */
    long read(Buffer sink, long byteCount) throws IOException;
}
