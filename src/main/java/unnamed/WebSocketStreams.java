package unnamed;

/**
 * A websocket's client-side streams over an upgraded connection (OkHttp's RealWebSocket.Streams).
 */
public final class WebSocketStreams {
    public final RealBufferedSource source;
    public final BufferedSink sink;
    public final Exchange exchange;

    public WebSocketStreams(RealBufferedSource source, BufferedSink sink, Exchange exchange) {
        this.source = source;
        this.sink = sink;
        this.exchange = exchange;
    }
}
