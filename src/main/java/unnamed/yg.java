package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The websocket client (OkHttp's OkHttpClient), built from an xg over the real OkHttp client.
 */
public final class yg {
    public final OkHttpClient client;
    public final Calls d;
    public final RouteDatabase routeDatabase;

    public yg(xg builder) {
        Dns dns = builder.k != null ? builder.k : Dns.SYSTEM;
        client = new OkHttpClient.Builder().dns(dns)
                .connectTimeout(builder.v, TimeUnit.MILLISECONDS)
                .pingInterval(builder.y, TimeUnit.MILLISECONDS).build();
        d = new Calls(client.dispatcher());
        routeDatabase = builder.A != null ? builder.A : new RouteDatabase();
    }

    /**
     * Starts the websocket upgrade and returns at once. The listener learns its socket before the
     * call is queued, so every callback reports the object returned here.
     */
    public kk a(Request request, ServiceHook listener) {
        kk socket = new kk();
        listener.socket = socket;
        socket.webSocket = client.newWebSocket(request, listener);
        return socket;
    }

    /** The client's dispatcher (OkHttp's Dispatcher). */
    public static final class Calls {
        public final okhttp3.Dispatcher dispatcher;

        public Calls(okhttp3.Dispatcher dispatcher) {
            this.dispatcher = dispatcher;
        }

        public ExecutorService f() {
            return dispatcher.executorService();
        }
    }
}
