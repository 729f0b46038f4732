package unnamed;

import java.io.Closeable;

/**
 * A websocket's client-side streams over an upgraded connection (OkHttp's RealWebSocket.Streams).
 * Closing them finishes the exchange.
 */
public final class WebSocketStreams implements Closeable {
    public final RealBufferedSource source;
    public final BufferedSink sink;
    public final Exchange exchange;

    public WebSocketStreams(RealBufferedSource source, BufferedSink sink, Exchange exchange) {
        this.source = source;
        this.sink = sink;
        this.exchange = exchange;
    }

    @Override
    public void close() {
        exchange.finishExchange(true, true, null);
    }
}
