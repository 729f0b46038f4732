package unnamed;

import okio.ByteString;

/**
 * A message payload (okio's ByteString).
 */
public final class v0 {
    public final ByteString bytes;

    public v0(byte[] data) {
        this.bytes = ByteString.of(data);
    }

    private v0(ByteString bytes) {
        this.bytes = bytes;
    }

    /** The UTF-8 bytes of text. */
    public static v0 t(String text) {
        return new v0(ByteString.encodeUtf8(text));
    }
}
