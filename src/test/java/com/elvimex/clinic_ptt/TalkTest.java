/*
 * Exercises the talk path. A press requests the floor, and audio frames go out until release or
 * silence auto-stop. The server's floor answer then grants, denies, reserves or time-limits the
 * talk. Each test starts its own websocket server through start(), which launches the host with a
 * Bluetooth headset, connects with token tok-a in group DESK and returns the log index after
 * shift.started. Two tests use the RadioServer stub. The third uses ScriptedServer, which answers
 * floor requests with a chosen message type and records heartbeats and releases.
 */
package com.elvimex.clinic_ptt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocketListener;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.AppHost;
import stubs.RadioServer;

/** A press goes out as audio frames, and the floor's rules end or refuse it. */
@RunWith(RobolectricTestRunner.class)
public class TalkTest {
    private WebSocketServer server;
    private AppHost host;

    @After
    public void stop() throws Exception {
        if (host != null) {
            host.close();
        }
        server.stop(1000);
    }

    private int start(WebSocketServer server) {
        this.server = server;
        server.start();
        host = new AppHost(System.out).launch(null);
        host.command(":headset bt Buds");
        host.command("connect {\"url\":\"http://127.0.0.1:" + server.getPort() + "\",\"token\":\"tok-a\",\"radioGroup\":\"DESK\"}");
        return host.await(0, "\"shift.started\"");
    }

    @Test
    public void pressSendsFramesUntilReleaseAndToggleStopsOnSilence() throws Exception {
        RadioServer radio = new RadioServer(AppHost.freePort(), Map.of("tok-a", "101"));
        int at = start(radio);
        host.command("press {\"target\":\"DOCTOR\"}");
        at = host.await(at, "\"floor.granted\"");
        String granted = host.lines.get(at - 1);
        // Pulls the session id out of the granted event line, so the frames the stub counted for
        // that session can be checked.
        String sessionId = granted.replaceAll(".*\"sessionId\":\"([^\"]+)\".*", "$1");
        // The target cannot change while talking.
        host.command("setTarget {\"target\":\"ALL\"}");
        host.pump(1000);
        host.command("release");
        at = host.await(at, "\"talk.ended\"");
        // Counting from index 0 over the whole log shows that setTarget during the talk had no
        // effect.
        assertEquals(0, host.count(0, "\"target.changed\""));
        // The stub must have counted at least 10 frames for this session from the second of
        // talking.
        host.waitFor("10 frames", () -> radio.framesBySession.getOrDefault(sessionId, 0) >= 10);

        // The notification's TOGGLE asks for silence auto-stop: 3 s without speech ends the talk.
        host.command(":mic silence");
        host.command(":notify 0");
        // The events follow in order: the auto-stop flag, the grant, the end of the talk, then the
        // silence notice.
        at = host.await(at, "\"silenceAutoStop\":true");
        at = host.await(at, "\"floor.granted\"");
        at = host.await(at, "\"talk.ended\"");
        host.await(at, "3초간 말이 없어");
    }

    @Test
    public void pressWhileAnotherTalksIsDenied() throws Exception {
        RadioServer radio = new RadioServer(AppHost.freePort(), Map.of("tok-a", "101", "tok-b", "102"));
        int at = start(radio);
        List<String> heard = new CopyOnWriteArrayList<>();
        // Another doctor talks to the doctors, whom this desk does not hear.
        new OkHttpClient().newWebSocket(new Request.Builder().url("ws://127.0.0.1:" + radio.getPort() + "/socket").build(),
                new WebSocketListener() {
                    @Override
                    public void onOpen(okhttp3.WebSocket socket, okhttp3.Response response) {
                        socket.send("{\"type\":\"auth\",\"token\":\"tok-b\"}");
                        socket.send("{\"type\":\"shift.start\",\"radio\":{\"group\":\"DOCTOR\",\"callsign\":\"Dr B\"}}");
                        socket.send("{\"type\":\"floor.request\",\"target\":\"DOCTOR\",\"requestId\":\"b1\",\"instant\":true}");
                    }

                    @Override
                    public void onMessage(okhttp3.WebSocket socket, String text) {
                        heard.add(text);
                    }
                });
        // Waits until the other doctor holds the floor, so the desk's press below meets a busy
        // floor.
        host.waitFor("the other doctor's grant", () -> heard.stream().anyMatch(text -> text.contains("floor.granted")));
        host.command("press {\"target\":\"ALL\"}");
        at = host.await(at, "\"talk.started\"");
        // talk.started is logged even though the floor is then refused with reason BUSY.
        int denied = host.await(at, "\"reason\":\"BUSY\"");
        assertTrue(host.lines.get(denied - 1).contains("\"floor.denied\""));
        // talk.ended may come before or after the denial, so later checks start past whichever
        // came later.
        at = Math.max(denied, host.await(at, "\"talk.ended\""));
        host.pump(1000);
        assertEquals(0, host.count(at, "\"floor.granted\""));
        // No frames reached the stub for any session.
        assertTrue(radio.framesBySession.isEmpty());
    }

    /** Authenticates, starts shifts and answers each floor request with a message of type answer. */
    private static final class ScriptedServer extends WebSocketServer {
        /**
         * Wall-clock times of received heartbeats, appended on the server thread and read by the
         * test thread.
         */
        final List<Long> heartbeats = new CopyOnWriteArrayList<>();
        final List<String> releases = new CopyOnWriteArrayList<>();
        /**
         * Volatile because the test thread changes it while the server thread reads it for each
         * request.
         */
        volatile String answer = "floor.reserved";

        ScriptedServer(int port) {
            super(new InetSocketAddress("127.0.0.1", port));
            // Lets a new server bind this address again at once.
            setReuseAddr(true);
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            try {
                JSONObject message = new JSONObject(text);
                String type = message.getString("type");
                if (type.equals("auth")) {
                    socket.send("{\"type\":\"authenticated\"}");
                } else if (type.equals("shift.start")) {
                    socket.send("{\"type\":\"shift.started\"}");
                } else if (type.equals("floor.request")) {
                    // Echoes the requestId, but every answer uses the same fixed session id and a
                    // maxSeconds of 0.
                    socket.send(new JSONObject().put("type", answer).put("requestId", message.getString("requestId"))
                            .put("sessionId", "5e551011-0000-4000-8000-000000000001").put("maxSeconds", 0).toString());
                } else if (type.equals("floor.heartbeat")) {
                    heartbeats.add(System.currentTimeMillis());
                } else if (type.equals("floor.release")) {
                    releases.add(text);
                }
            } catch (JSONException e) {
                // Malformed JSON is rethrown as an unchecked exception.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void onOpen(WebSocket socket, ClientHandshake handshake) {
        }

        @Override
        public void onClose(WebSocket socket, int code, String reason, boolean remote) {
        }

        @Override
        public void onError(WebSocket socket, Exception e) {
        }

        @Override
        public void onStart() {
        }
    }

    @Test
    public void ungrantedRequestEndsAfter6sAndGrantCapsAtMaxSeconds() throws Exception {
        ScriptedServer scripted = new ScriptedServer(AppHost.freePort());
        int at = start(scripted);
        // Reserved but never granted: heartbeats keep the reservation, and after 6 s the request ends.
        long pressedAt = System.currentTimeMillis();
        host.command("press {\"target\":\"ALL\"}");
        at = host.await(at, "\"floor.reserved\"");
        at = host.await(at, "\"talk.ended\"");
        long waited = System.currentTimeMillis() - pressedAt;
        // 5900 ms leaves 100 ms of slack under the 6-second limit.
        assertTrue("ended after " + waited, waited >= 5900);
        host.await(at, "송신을 시작하지 못했습니다");
        int beats = scripted.heartbeats.size();
        // At least 3 heartbeats, and at most one per 500 ms plus one; for 6000 ms that is 6000 /
        // 500 + 1 = 13.
        assertTrue("heartbeats " + beats, beats >= 3 && beats <= waited / 500 + 1);
        host.waitFor("the release", () -> !scripted.releases.isEmpty());
        // The release names the session id that came with the reservation.
        assertTrue(scripted.releases.toString(), scripted.releases.get(0).contains("5e551011-"));

        // A grant's maxSeconds of 0 caps the talk at 1 s.
        scripted.answer = "floor.granted";
        pressedAt = System.currentTimeMillis();
        host.command("press {\"target\":\"ALL\"}");
        at = host.await(at, "\"floor.granted\"");
        at = host.await(at, "\"talk.ended\"");
        waited = System.currentTimeMillis() - pressedAt;
        // 900 ms leaves 100 ms of slack under the 1-second cap.
        assertTrue("ended after " + waited, waited >= 900);
        host.await(at, "20초 송신을 마쳤습니다");
    }
}
