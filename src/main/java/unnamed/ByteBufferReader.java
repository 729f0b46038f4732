/*
 * Fills a given byte buffer and reports the read through a callback.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface ByteBufferReader {
    void readInto(ByteBuffer byteBuffer, ReadCallback readBytes) throws IOException;
}
