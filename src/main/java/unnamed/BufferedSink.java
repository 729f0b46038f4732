package unnamed;

import java.nio.channels.WritableByteChannel;

import okio.ByteString;

/**
 * A sink with a buffer inside (okio's BufferedSink). p writes a ByteString.
 */
public interface BufferedSink extends Sink, WritableByteChannel {
    Buffer2 getBuffer();

    BufferedSink emit();

    BufferedSink writeUtf8(String string);

    BufferedSink p(ByteString byteString);

    BufferedSink writeByte(int b);

    BufferedSink writeShort(int s);

    BufferedSink writeInt(int i);

    BufferedSink write(byte[] source);
}
