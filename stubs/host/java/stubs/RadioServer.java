/*
 * Stand-in for the clinic's radio server (no registry serves it): a small websocket server on
 * 127.0.0.1 that follows the protocol the app's client code fixes (see README). It does the work
 * for real from what the clients send: tokens, shifts, one talk at a time, relayed audio frames,
 * session ends with reply targets, and radio calls. Test scope only.
 */
package stubs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs a loopback websocket server that signs clients in by token, tracks their shifts and lets
 * one talk run at a time. Text messages pass through onMessage to handle, which dispatches on
 * "type"; binary audio frames go from the granted talker only to listeners that sent media.ready.
 * A talk moves from requestFloor, through an optional one-second reservation, to grant, and on to
 * endTalk. grant and endTalk arm and cancel a MAX_SECONDS cap on the shared single-thread timer.
 * Radio calls are created through call, answered with radio.respond under a version check, and
 * each change resends the recipient's open calls. Socket handlers and timer tasks that touch talk
 * or calls lock the server, so they never interleave.
 */
public final class RadioServer extends WebSocketServer {
    /**
     * Sent to the talker as maxSeconds in floor.granted, and also used as the delay after which
     * grant's task revokes the floor.
     */
    public static final int MAX_SECONDS = 20;

    /** One connected socket and what it told the server. */
    static final class Client {
        final WebSocket socket;
        /**
         * Stays null until a valid auth message arrives; handle closes a socket that sends any
         * other type first.
         */
        String userId;
        boolean onShift;
        boolean testMode;
        /**
         * group and callsign stay empty until a shift.start carries a radio object.
         */
        String group = "";
        String callsign = "";

        Client(WebSocket socket) {
            this.socket = socket;
        }
    }

    /** The one talk that may run at a time. */
    static final class Talk {
        /**
         * Binary frames carry this id as two longs at bytes 4 to 19, and the relay compares their
         * string form with this value.
         */
        final String sessionId = UUID.randomUUID().toString();
        final Client talker;
        final String requestId;
        final String target;
        /**
         * Fixed when the floor is requested, as the on-shift clients that hear the target; ready
         * is the subset that answered media.ready, and only ready clients receive frames.
         */
        final Set<Client> listeners = new HashSet<>();
        final Set<Client> ready = new HashSet<>();
        boolean granted;
        /**
         * Null until grant schedules the max-duration task; endTalk cancels it.
         */
        ScheduledFuture<?> cap;

        Talk(Client talker, String requestId, String target) {
            this.talker = talker;
            this.requestId = requestId;
            this.target = target;
        }
    }

    private final Map<String, String> users;
    private final Map<WebSocket, Client> clients = new ConcurrentHashMap<>();
    /**
     * Insertion order keeps calls oldest first in radio.calls and on the console; only touched
     * under the server lock.
     */
    private final Map<String, JSONObject> calls = new LinkedHashMap<>();
    /**
     * One thread runs both the reservation and the cap tasks; main shuts it down after stopping
     * the server.
     */
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    /** Frames received per session id, for the console and the tests. */
    public final Map<String, Integer> framesBySession = new ConcurrentHashMap<>();
    /** The last accepted answer (action) per call id, for the console and the tests. */
    public final Map<String, String> answers = new ConcurrentHashMap<>();
    /**
     * Null while nobody holds or waits for the floor.
     */
    private Talk talk;
    /**
     * Ids are handed out as "1", "2", … and never reused.
     */
    private int nextCallId = 1;

    /** users maps each token to its user id. */
    public RadioServer(int port, Map<String, String> users) {
        // Binds to loopback only; reuse-address lets a restarted server take the port again right
        // away.
        super(new InetSocketAddress("127.0.0.1", port));
        this.users = users;
        setReuseAddr(true);
    }

    @Override
    public void onStart() {
        System.out.println("radio server on 127.0.0.1:" + getPort());
    }

    @Override
    public void onOpen(WebSocket socket, ClientHandshake handshake) {
        clients.put(socket, new Client(socket));
    }

    @Override
    public synchronized void onClose(WebSocket socket, int code, String reason, boolean remote) {
        // The client is removed first, so later sends and relays no longer reach it; leave accepts
        // null for a socket that was never registered.
        Client client = clients.remove(socket);
        try {
            leave(client);
        } catch (JSONException e) {
            System.out.println("bad close: " + e);
        }
    }

    private void leave(Client client) throws JSONException {
        // If the talker drops, the talk ends as DISCONNECTED and listeners get session.closed; a
        // dropped listener just leaves both sets.
        if (client != null && talk != null && (talk.talker == client || talk.listeners.contains(client))) {
            if (talk.talker == client) {
                endTalk("DISCONNECTED");
            } else {
                talk.listeners.remove(client);
                talk.ready.remove(client);
            }
        }
    }

    @Override
    public void onError(WebSocket socket, Exception ex) {
        System.out.println("socket error: " + ex);
    }

    @Override
    public synchronized void onMessage(WebSocket socket, String text) {
        try {
            handle(socket, text);
        } catch (JSONException e) {
            System.out.println("bad message: " + text);
        }
    }

    private void handle(WebSocket socket, String text) throws JSONException {
        Client client = clients.get(socket);
        // Null once onClose has removed the socket.
        if (client == null) {
            return;
        }
        JSONObject message = new JSONObject(text);
        String type = message.optString("type");
        if (client.userId == null && !type.equals("auth")) {
            socket.close(4001, "not authenticated");
            return;
        }
        switch (type) {
            case "auth": {
                // An unknown or missing token closes with 4001.
                String userId = users.get(message.optString("token"));
                if (userId == null) {
                    socket.close(4001, "invalid token");
                    return;
                }
                // The newest sign-in wins: other sockets of the same user are closed with 4002,
                // and their onClose then runs leave.
                for (Client other : clients.values()) {
                    if (other != client && userId.equals(other.userId)) {
                        other.socket.close(4002, "signed in on another device");
                    }
                }
                client.userId = userId;
                send(client, obj("authenticated").put("capabilities", new JSONObject().put("instantTalk", true)));
                break;
            }
            case "shift.start": {
                client.onShift = true;
                // Missing testMode counts as false.
                client.testMode = message.optBoolean("testMode");
                JSONObject radio = message.optJSONObject("radio");
                if (radio != null) {
                    client.group = radio.optString("group");
                    client.callsign = radio.optString("callsign");
                }
                send(client, obj("shift.started").put("testMode", client.testMode));
                // Sends the user's open calls at once, so a new shift starts in sync.
                sendCalls(client.userId);
                break;
            }
            case "shift.end": {
                client.onShift = false;
                if (talk != null && talk.talker == client) {
                    endTalk("RELEASED");
                }
                send(client, obj("shift.ended"));
                break;
            }
            case "floor.request":
                requestFloor(client, message);
                break;
            case "floor.release":
                // Matching on either id lets a talker release before floor.reserved or
                // floor.granted has reached it, while it knows only its requestId.
                if (talk != null && talk.talker == client
                        && (talk.sessionId.equals(message.optString("sessionId")) || talk.requestId.equals(message.optString("requestId")))) {
                    endTalk("RELEASED");
                }
                break;
            case "audio.available":
            // Accepted and ignored: no heartbeat timeout exists, so only release, disconnect,
            // shift end or the MAX_SECONDS cap end a talk.
            case "floor.heartbeat":
                break;
            case "media.ready":
            case "media.failed":
                // Only answers for the current session from a chosen listener count.
                if (talk != null && talk.sessionId.equals(message.optString("sessionId")) && talk.listeners.contains(client)) {
                    if (type.equals("media.ready")) {
                        talk.ready.add(client);
                    } else {
                        talk.listeners.remove(client);
                    }
                    // An empty listener set passes containsAll, so the grant comes early once
                    // every remaining listener is ready. Example: two listeners; A sends ready, B
                    // sends failed; listeners become {A}, ready is {A}, and the floor is granted
                    // without waiting.
                    if (!talk.granted && talk.ready.containsAll(talk.listeners)) {
                        grant();
                    }
                }
                break;
            case "radio.respond":
                respond(client, message);
                break;
            case "radio.select":
                System.out.println("user " + client.userId + " selected call " + message.optString("callId"));
                break;
            default:
                System.out.println("unknown message from " + client.userId + ": " + text);
        }
    }

    @Override
    public synchronized void onMessage(WebSocket socket, ByteBuffer bytes) {
        Client client = clients.get(socket);
        // Only the granted talker's frames of exactly 984 bytes pass; the 20-byte header is
        // checked, and the rest is relayed unread.
        if (talk == null || client != talk.talker || !talk.granted || bytes.remaining() != 984) {
            return;
        }
        byte[] frame = new byte[984];
        bytes.get(frame);
        // ByteBuffer reads big-endian, so the first long is the UUID's most significant half and
        // the second its least.
        ByteBuffer header = ByteBuffer.wrap(frame, 4, 16);
        if (!new String(frame, 0, 4).equals("PTT1")
                || !new UUID(header.getLong(), header.getLong()).toString().equals(talk.sessionId)) {
            return;
        }
        // Counts only frames that passed every check; entries stay after the talk ends.
        framesBySession.merge(talk.sessionId, 1, Integer::sum);
        // Frames go out unchanged; a listener that is not yet ready misses them.
        for (Client listener : talk.ready) {
            listener.socket.send(frame);
        }
    }

    private void requestFloor(Client client, JSONObject message) throws JSONException {
        String requestId = message.optString("requestId");
        // Off shift is checked before busy, so an off-shift client always gets OFF_SHIFT; a talker
        // asking again while holding the floor gets BUSY.
        if (!client.onShift) {
            send(client, obj("floor.denied").put("requestId", requestId).put("reason", "OFF_SHIFT"));
            return;
        }
        if (talk != null) {
            send(client, obj("floor.denied").put("requestId", requestId).put("reason", "BUSY"));
            return;
        }
        // A test-mode talker always targets TEST, whatever it asked for; otherwise the target
        // defaults to ALL.
        talk = new Talk(client, requestId, client.testMode ? "TEST" : message.optString("target", "ALL"));
        for (Client other : clients.values()) {
            // Listeners are chosen only now; a client that starts its shift later does not join
            // this talk.
            if (other != client && other.onShift && hears(other, talk.target)) {
                talk.listeners.add(other);
                send(other, obj("media.prepare").put("sessionId", talk.sessionId)
                        .put("speaker", client.callsign).put("target", talk.target));
            }
        }
        // With instant set, or nobody to prepare, the floor is granted at once and floor.reserved
        // is never sent.
        if (message.optBoolean("instant") || talk.listeners.isEmpty()) {
            grant();
        } else {
            // The floor is held for this talker until the listeners answered or a second passed.
            send(client, obj("floor.reserved").put("requestId", requestId).put("sessionId", talk.sessionId));
            // Captured so the task grants only if this same talk is still pending; if it ended and
            // another began, talk differs and nothing happens.
            Talk reserved = talk;
            timer.schedule(() -> {
                synchronized (this) {
                    if (talk == reserved && !talk.granted) {
                        grant();
                    }
                }
                // Returning a value makes the lambda a Callable, which may throw the JSONException
                // that grant declares.
                return null;
            }, 1, TimeUnit.SECONDS);
        }
    }

    /**
     * A TEST talk reaches only test-mode listeners, and test-mode listeners hear nothing else.
     * Otherwise it matches ALL, the listener's group, or "USER:" plus its id; for example, target
     * "USER:u7" reaches only the client signed in as u7.
     */
    private static boolean hears(Client listener, String target) {
        if (target.equals("TEST")) {
            return listener.testMode;
        }
        if (listener.testMode) {
            return false;
        }
        return target.equals("ALL") || target.equals(listener.group) || target.equals("USER:" + listener.userId);
    }

    private void grant() throws JSONException {
        // Callers make sure talk is not null before calling.
        Talk granted = talk;
        granted.granted = true;
        send(granted.talker, obj("floor.granted").put("requestId", granted.requestId)
                .put("sessionId", granted.sessionId).put("maxSeconds", MAX_SECONDS));
        granted.cap = timer.schedule(() -> {
            synchronized (this) {
                if (talk == granted) {
                    // The talker hears floor.revoked first; endTalk then tells the listeners with
                    // reason MAX_DURATION.
                    send(granted.talker, obj("floor.revoked").put("requestId", granted.requestId).put("reason", "MAX_DURATION"));
                    endTalk("MAX_DURATION");
                }
            }
            return null;
        }, MAX_SECONDS, TimeUnit.SECONDS);
    }

    private void endTalk(String reason) throws JSONException {
        Talk ended = talk;
        // Cleared first; if the cap task is already running, it waits for the lock, then finds
        // talk changed and does nothing.
        talk = null;
        if (ended.cap != null) {
            ended.cap.cancel(false);
        }
        for (Client listener : ended.listeners) {
            // replyTarget has the "USER:" form that hears matches, so a listener can answer the
            // talker directly.
            send(listener, obj("session.closed").put("sessionId", ended.sessionId).put("reason", reason)
                    .put("replyTarget", "USER:" + ended.talker.userId).put("replyName", ended.talker.callsign));
        }
        System.out.println("session " + ended.sessionId + " " + reason + ", frames "
                + framesBySession.getOrDefault(ended.sessionId, 0));
    }

    /** Creates a radio call for a user and sends that user the open calls. */
    public synchronized JSONObject call(String userId, String text) throws JSONException {
        // Each call starts PENDING at version 1; the id is stored as a string, as radio.respond
        // sends it.
        JSONObject call = new JSONObject().put("id", String.valueOf(nextCallId++)).put("recipient_id", userId)
                .put("status", "PENDING").put("version", 1).put("text", text);
        calls.put(call.getString("id"), call);
        sendCalls(userId);
        return call;
    }

    private void respond(Client client, JSONObject message) throws JSONException {
        JSONObject call = calls.get(message.optString("callId"));
        // The answer counts only from the recipient and with the current version; a missing
        // version reads as 0 and never matches. Example: answering version 1 with ACCEPTED sets
        // status ACCEPTED and version 2, so a repeat carrying version 1 changes nothing.
        if (call != null && call.getString("recipient_id").equals(client.userId)
                && call.getInt("version") == message.optInt("version")) {
            String id = call.getString("id");
            String action = message.optString("action");
            answers.put(id, action);
            System.out.println("user " + client.userId + " answered call " + id + " " + action);
            call.put("status", action).put("version", call.getInt("version") + 1);
            // Outcome is stored only when present and not JSON null.
            if (!message.isNull("outcome")) {
                call.put("outcome", message.optString("outcome"));
            }
            // DONE and DECLINED close the call; any other action keeps it open with that action as
            // its status.
            if (action.equals("DONE") || action.equals("DECLINED")) {
                calls.remove(id);
            }
        }
        // Sent even when the answer was refused, so the client resyncs with the current state.
        sendCalls(client.userId);
    }

    private void sendCalls(String userId) throws JSONException {
        JSONArray open = new JSONArray();
        for (JSONObject call : calls.values()) {
            if (call.getString("recipient_id").equals(userId)) {
                open.put(call);
            }
        }
        // Goes to each socket signed in as that user, whether on shift or not; an empty array is
        // still sent, so the client's list clears.
        for (Client client : clients.values()) {
            if (userId.equals(client.userId)) {
                send(client, obj("radio.calls").put("userId", userId).put("calls", open));
            }
        }
    }

    /** The open calls, one line each, for the console. */
    public synchronized List<String> openCalls() {
        List<String> lines = new ArrayList<>();
        for (JSONObject call : calls.values()) {
            lines.add(call.toString());
        }
        return lines;
    }

    private static JSONObject obj(String type) throws JSONException {
        return new JSONObject().put("type", type);
    }

    private static void send(Client client, JSONObject message) {
        // A closed socket is skipped rather than sent to.
        if (client.socket.isOpen()) {
            client.socket.send(message.toString());
        }
    }

    /** Usage: --port P --user TOKEN:USERID [--user ...]; stdin: call USERID TEXT | calls | quit. */
    public static void main(String[] args) throws Exception {
        int port = 8080;
        Map<String, String> users = new LinkedHashMap<>();
        // Arguments are read in pairs; an unknown flag is skipped together with its value.
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--user")) {
                String[] parts = args[i + 1].split(":", 2);
                users.put(parts[0], parts[1]);
            }
        }
        RadioServer server = new RadioServer(port, users);
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            // The split is capped at three parts, so call text keeps its spaces: "call u1 come to
            // room 4" gives u1 and "come to room 4".
            String[] words = line.trim().split(" ", 3);
            if (words[0].equals("call") && words.length == 3) {
                System.out.println("call " + server.call(words[1], words[2]));
            } else if (words[0].equals("calls")) {
                server.openCalls().forEach(System.out::println);
            } else if (words[0].equals("quit")) {
                break;
            } else if (!words[0].isEmpty()) {
                System.out.println("commands: call USERID TEXT | calls | quit");
            }
        }
        // Waits up to a second for sockets to close; shutdownNow then drops pending timer tasks
        // and ends the executor's non-daemon thread, so the JVM can exit.
        server.stop(1000);
        server.timer.shutdownNow();
    }
}
