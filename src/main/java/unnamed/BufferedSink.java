/*
 * Extends both Sink and WritableByteChannel; its write methods return a BufferedSink, so calls can
 * be chained.
 */
package unnamed;

import java.nio.channels.WritableByteChannel;

import okio.ByteString;

/**
 * A sink with a buffer inside (okio's BufferedSink).
 */
public interface BufferedSink extends Sink, WritableByteChannel {
    Buffer getBuffer();

    BufferedSink emit();

    BufferedSink writeUtf8(String string);

    BufferedSink write(ByteString byteString);

    BufferedSink writeByte(int b);

    BufferedSink writeShort(int s);

    BufferedSink writeInt(int i);

    BufferedSink write(byte[] source);
}
