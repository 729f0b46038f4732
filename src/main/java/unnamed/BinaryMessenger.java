package unnamed;

import java.nio.ByteBuffer;

/**
 * Carries binary messages between this side and the Dart side, by channel name. Buffers encoded
 * here are not flipped: their bytes are 0 to position(). Buffers handed in are read from position 0.
 */
public interface BinaryMessenger {
    /** Sends message on channel; reply, if not null, gets the answer. */
    void send(String channel, ByteBuffer message, BinaryReply reply);

    /** Installs the handler for messages arriving on channel; null removes it. */
    void setMessageHandler(String channel, Handler handler);

    /** Handles one incoming message and answers it through reply. */
    interface Handler {
        void onMessage(ByteBuffer message, BinaryReply reply);
    }
}
