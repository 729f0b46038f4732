package unnamed;

import java.io.IOException;

/**
 * Writes HTTP/2 frames (OkHttp's Http2Writer); only RST_STREAM is needed here.
 */
public final class Http2Writer {
    public final BufferedSink sink;

    public Http2Writer(BufferedSink sink) {
        this.sink = sink;
    }

    /** errorCode is the error's ordinal + 1, so the wire code is errorCode - 1 (9 = CANCEL = 0x8). */
    public synchronized void rstStream(int streamId, int errorCode) throws IOException {
        // 9-byte frame header: 24-bit length 4, type 3 (RST_STREAM), flags 0, stream id.
        sink.writeByte(0).writeByte(0).writeByte(4).writeByte(3).writeByte(0);
        sink.writeInt(streamId & 0x7fffffff).writeInt(errorCode - 1);
        sink.flush();
    }
}
