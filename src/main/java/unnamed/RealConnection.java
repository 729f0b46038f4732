package unnamed;

import java.io.IOException;
import java.net.Proxy;
import java.net.Socket;

/**
 * An open connection (OkHttp's RealConnection): its route, socket and streams, and the counters
 * that decide whether it may carry more exchanges. Counters change under its lock.
 */
public final class RealConnection {
    public final Route route;
    public final Socket socket;
    public final RealBufferedSource source;
    public final BufferedSink sink;
    /** Null for HTTP/1.1. */
    public Http2Connection http2Connection;
    public boolean noNewExchanges;
    public int routeFailureCount;
    public int successCount;
    public int refusedStreamCount;

    public RealConnection(Route route, Socket socket, RealBufferedSource source, BufferedSink sink) {
        this.route = route;
        this.socket = socket;
        this.source = source;
        this.sink = sink;
    }

    public synchronized void noNewExchanges() {
        noNewExchanges = true;
    }

    /** Tells the proxy selector about a failed proxy route, and records the route as failed. */
    public static void connectFailed(OkHttpClient client, Route failedRoute, IOException failure) {
        if (failedRoute.proxy.type() != Proxy.Type.DIRECT) {
            Address address = failedRoute.address;
            address.proxySelector.connectFailed(address.url.uri(), failedRoute.proxy.address(), failure);
        }
        client.routeDatabase.failed(failedRoute);
    }
}
