package unnamed;

import okhttp3.WebSocket;

/**
 * The radio websocket (OkHttp's RealWebSocket), over the real OkHttp WebSocket. g is its call.
 */
public final class kk {
    public volatile WebSocket webSocket;
    public final zj g = new zj(this);

    /** Sends a text (opcode 1) or binary (opcode 2) message; false once closing or overfull. */
    public boolean g(int opcode, v0 bytes) {
        if (opcode == 1) {
            return webSocket.send(bytes.bytes.utf8());
        }
        return webSocket.send(bytes.bytes);
    }

    /** Starts a graceful close with the given code. */
    public boolean b(String reason, int code) {
        return webSocket.close(code, reason);
    }
}
