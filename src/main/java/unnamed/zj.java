package unnamed;

/**
 * The websocket's call (OkHttp's RealCall); d() cancels it, dropping the socket at once.
 */
public final class zj {
    public final kk socket;

    public zj(kk socket) {
        this.socket = socket;
    }

    public void d() {
        socket.webSocket.cancel();
    }
}
