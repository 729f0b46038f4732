package unnamed;

import java.io.IOException;

import okio.AsyncTimeout;

/**
 * One call (OkHttp's RealCall): its client, whether it is a websocket call, its timeout, and
 * whether its request and response are still open.
 */
public final class RealCall {
    public final OkHttpClient client;
    public final boolean forWebSocket;
    public final AsyncTimeout timeout = new AsyncTimeout();
    public boolean timeoutEarlyExit;
    public boolean requestBodyOpen = true;
    public boolean responseBodyOpen = true;

    public RealCall(OkHttpClient client, boolean forWebSocket) {
        this.client = client;
        this.forWebSocket = forWebSocket;
    }

    /**
     * Marks the request and/or response done. When both are, the exchange counts as a success on
     * its connection. Returns e.
     */
    public IOException messageDone(Exchange exchange, boolean requestDone, boolean responseDone, IOException e) {
        boolean bothDone;
        synchronized (this) {
            boolean wasOpen = requestBodyOpen || responseBodyOpen;
            if (requestDone) {
                requestBodyOpen = false;
            }
            if (responseDone) {
                responseBodyOpen = false;
            }
            bothDone = wasOpen && !requestBodyOpen && !responseBodyOpen;
        }
        if (bothDone) {
            synchronized (exchange.connection) {
                exchange.connection.successCount++;
            }
        }
        return e;
    }
}
