package unnamed;

import com.elvimex.clinic_ptt.PttService;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The service's small hooks, by kind. Kind 2 is the client's DNS (the system resolver). Kind 12 is
 * a debounce gate. Kind 27 is the websocket listener, with the service in state. Kinds 28 and 29
 * only hold state.
 */
public final class ServiceHook extends WebSocketListener implements Dns {
    /** Calls to allow within this many ms of the last allowed one are refused. */
    public static final long DEBOUNCE_MS = 300L;

    public Object state;

    /** The kind only tells the callers' uses apart; it is not stored. */
    public ServiceHook(int kind) {
    }

    public ServiceHook(int kind, boolean unused) {
    }

    public ServiceHook(int kind, Object state) {
        this.state = state;
    }

    /** Kind 12: false within DEBOUNCE_MS of the last allowed call, else records now. */
    public boolean allow(long now) {
        Long last = (Long) state;
        if (last != null && now - last < DEBOUNCE_MS) {
            return false;
        }
        state = now;
        return true;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        return Dns.SYSTEM.lookup(hostname);
    }

    /** Authenticates first: the server answers "authenticated" or closes with a 4000+ code. */
    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        PttService service = (PttService) state;
        try {
            webSocket.send(new JSONObject().put("type", "auth").put("token", service.socketToken).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        PttService service = (PttService) state;
        service.mainHandler.post(new PttEventTask(service, webSocket, text, 3));
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        PttService service = (PttService) state;
        service.mainHandler.post(new PttEventTask(service, webSocket, bytes.toByteArray(), 2));
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        closed(webSocket, code);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        closed(webSocket, code);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        PttService service = (PttService) state;
        ErrorResponse error = response != null ? new ErrorResponse(response) : null;
        service.mainHandler.post(new PttEventTask(service, webSocket, error, 1));
    }

    // The close code reaches the service only while this socket is still the current one.
    private void closed(WebSocket webSocket, int code) {
        PttService service = (PttService) state;
        service.mainHandler.post(() -> {
            if (service.socketConnection == webSocket) {
                service.onConnectionLost(code);
            }
        });
    }
}
