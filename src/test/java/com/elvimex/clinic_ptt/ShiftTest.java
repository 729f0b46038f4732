/*
 * Covers the service's connection lifecycle. A connect command starts a shift. The shift ends on
 * disconnect, on a bad token, on a login by the same user elsewhere or on the notification's stop
 * action. A lost server is retried with backoff, a connect watchdog drops a stalled socket, and
 * the wait is cut short when the network returns. Focus loss or unplugging interrupts a talk.
 * Seven tests drive the app through AppHost, keeping the server port in the port field so that
 * startServer can bring a stub back at the same address. The other two build the service with
 * Robolectric and call its callbacks directly.
 */
package com.elvimex.clinic_ptt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;

import java.net.ServerSocket;
import java.net.URI;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.AppHost;
import stubs.RadioServer;

@RunWith(RobolectricTestRunner.class)
public class ShiftTest {
    /**
     * The notice expected when a close ends the shift with no retry; the bad-token and close-code
     * tests check for it.
     */
    private static final String ENDED = "무전 연결이 종료되었습니다. 로그인·근무 상태를 확인해 주세요.";
    private int port;
    private RadioServer server;
    private AppHost host;

    @After
    public void stop() throws Exception {
        if (host != null) {
            host.close();
        }
        if (server != null) {
            server.stop(500);
        }
        PttService.eventSink = null;
    }

    private void startServer() throws Exception {
        // Keeps the first free port, so a restarted server answers at the URL the app is already
        // retrying.
        if (port == 0) {
            port = AppHost.freePort();
        }
        server = new RadioServer(port, Map.of("tok-a", "101"));
        server.start();
    }

    private int connect(String token) {
        // Reuses a host launched earlier in the test, such as one that already has a headset
        // attached.
        host = host != null ? host : new AppHost(System.out).launch(null);
        int from = host.lines.size();
        host.command("connect {\"url\":\"http://127.0.0.1:" + port + "/\",\"token\":\"" + token
                + "\",\"callsign\":\"Desk 1\",\"radioGroup\":\"DESK\",\"receiveVolume\":0.5,\"replySeconds\":5}");
        return from;
    }

    @Test
    public void connectStartsAShiftAndDisconnectEndsIt() throws Exception {
        startServer();
        int from = connect("tok-a");
        host.await(from, "\"type\":\"authenticated\"");
        host.await(from, "\"state\":\"ready\"");
        host.await(from, "\"type\":\"shift.started\"");
        PttService service = PttService.instance;
        assertEquals(0.5f, service.receiveVolume, 0f);
        assertEquals(5, service.replySeconds);
        assertEquals("Desk 1", service.callsign);
        from = host.lines.size();
        host.command("disconnect");
        // await returns the index after the matching line, so minus one gives the disconnected
        // event itself, which carries no message for a requested disconnect.
        assertEquals("event {\"type\":\"disconnected\"}", host.lines.get(host.await(from, "disconnected") - 1));
        host.await(from, "service stopped");
    }

    @Test
    public void aWrongTokenEndsWithItsMessageAndNoRetry() throws Exception {
        startServer();
        int from = connect("nobody");
        assertTrue(host.lines.get(host.await(from, "disconnected") - 1).contains(ENDED));
        host.await(from, "service stopped");
        // No reconnecting event means the rejection stopped the service instead of scheduling a
        // retry.
        assertTrue(host.linesFrom(from, "event {\"type\":\"reconnecting\"").isEmpty());
    }

    @Test
    public void aLostServerIsRetriedUntilANewShiftStarts() throws Exception {
        startServer();
        int from = connect("tok-a");
        host.await(from, "shift.started");
        from = host.lines.size();
        server.stop(500);
        host.await(from, "\"type\":\"reconnecting\"");
        // While retrying, the shift counts as inactive; the reconnecting flag clears only once the
        // restarted server starts a new shift.
        assertFalse(PttService.instance.shiftActive);
        from = host.lines.size();
        startServer();
        host.await(from, "shift.started");
        assertFalse(PttService.instance.reconnecting);
    }

    @Test
    public void theSameUserElsewhereEndsTheShiftWith4002sMessage() throws Exception {
        startServer();
        int from = connect("tok-a");
        host.await(from, "shift.started");
        from = host.lines.size();
        // A second socket that authenticates with the app's own token.
        WebSocketClient other = new WebSocketClient(new URI("ws://127.0.0.1:" + port + "/socket")) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                send("{\"type\":\"auth\",\"token\":\"tok-a\"}");
            }

            @Override
            public void onMessage(String message) {
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception ex) {
            }
        };
        other.connectBlocking();
        // The app's shift ends with the takeover text, and the check below shows no retry follows.
        assertTrue(host.lines.get(host.await(from, "disconnected") - 1).contains("다른 기기에서 무전 연결을 시작했습니다."));
        host.await(from, "service stopped");
        assertTrue(host.linesFrom(from, "event {\"type\":\"reconnecting\"").isEmpty());
        other.closeBlocking();
    }

    @Test
    public void theNotificationsToggleTalksAndStopEndsTheShift() throws Exception {
        startServer();
        host = new AppHost(System.out).launch(null);
        host.command(":headset bt Buds");
        int from = connect("tok-a");
        host.await(from, "shift.started");
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        from = host.lines.size();
        // The first action of notification 4330 toggles talk: one send requests the floor and the
        // next ends the talk. The second action later stops the shift.
        shadowOf(notifications).getNotification(4330).actions[0].actionIntent.send();
        host.await(from, "\"type\":\"floor.granted\"");
        from = host.lines.size();
        shadowOf(notifications).getNotification(4330).actions[0].actionIntent.send();
        host.await(from, "\"type\":\"talk.ended\"");
        assertFalse(PttService.instance.requesting);
        from = host.lines.size();
        shadowOf(notifications).getNotification(4330).actions[1].actionIntent.send();
        assertEquals("event {\"type\":\"disconnected\"}", host.lines.get(host.await(from, "disconnected") - 1));
        host.await(from, "service stopped");
    }

    @Test
    public void focusLossAndUnpluggingStopATalkAndTheScreenIsTracked() throws Exception {
        startServer();
        host = new AppHost(System.out).launch(null);
        host.command(":headset bt Buds");
        int from = connect("tok-a");
        host.await(from, "shift.started");
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Both interruptions run the same press, grant and interrupt sequence, each expecting its
        // own notice text and a cleared requesting flag.
        for (String interruption : new String[]{"focus", "unplug"}) {
            from = host.lines.size();
            host.command("press {\"target\":\"ALL\"}");
            host.await(from, "\"type\":\"floor.granted\"");
            from = host.lines.size();
            if (interruption.equals("focus")) {
                // The transient loss is delivered straight to the listener that the service
                // registered with its last focus request.
                shadowOf(audio).getLastAudioFocusRequest().audioFocusRequest.getOnAudioFocusChangeListener()
                        .onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
            } else {
                host.command(":unplug");
            }
            assertTrue(host.lines.get(host.await(from, "audio.interrupted") - 1).contains(interruption.equals("focus") ? "다른 앱이" : "이어셋 연결이 끊겨"));
            assertFalse(PttService.instance.requesting);
        }
        // The unplug in the last pass also reports the Bluetooth headset as disconnected.
        host.await(from, "\"bluetoothConnected\":false");
        host.command(":screen off");
        host.pump(500);
        assertFalse(PttService.instance.screenInteractive);
    }

    @Test
    public void theWatchdogDropsASocketThatNeverAuthenticates() throws Exception {
        // A plain server socket accepts the TCP connection but never answers the websocket
        // handshake, so the app never authenticates.
        try (ServerSocket silent = new ServerSocket(0)) {
            port = silent.getLocalPort();
            connect("tok-a");
            host.pump(200);
            PttService service = PttService.instance;
            assertNotNull(service.socketConnection);
            // Backdates the connect start by 10001 ms, so the next poll sees an overdue attempt
            // without the test waiting.
            service.connectStartedAt = SystemClock.elapsedRealtime() - 10001L;
            // Running the poll task directly applies the watchdog check, which drops the socket
            // and moves to reconnecting.
            service.pollRunnable.run();
            assertNull(service.socketConnection);
            assertTrue(service.reconnecting);
        }
    }

    @Test
    public void aNetworkThatComesBackCutsTheWaitShort() throws Exception {
        try (ServerSocket silent = new ServerSocket(0)) {
            ServiceController<PttService> controller = Robolectric.buildService(PttService.class).create();
            PttService service = controller.get();
            // Set by hand because no connect command ran on this service.
            service.reconnectAllowed = true;
            service.socketUrl = "http://127.0.0.1:" + silent.getLocalPort();
            // A null code counts as a lost connection and sets a future reconnectDeadline. The
            // network callback then connects at once and resets the deadline to 0.
            service.onConnectionLost(null);
            service.networkCallback.onAvailable(null);
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(service.socketConnection);
            assertEquals(0L, service.reconnectDeadline);
            controller.destroy();
        }
    }

    /**
     * Lost sockets wait 1, 2, 4, 8 s and then 15 s; 1000 and 4000+ stop (4002's own text is
     * theSameUserElsewhereEndsTheShiftWith4002sMessage's).
     */
    @Test
    public void closeCodesAndBackoff() {
        PttService service = Robolectric.buildService(PttService.class).create().get();
        service.reconnectAllowed = true;
        // Each loss doubles the wait from 1 s to 8 s, then holds it at 15 s, and codes 1001, 1006,
        // 3999 and null all count as plain losses. Robolectric's clock does not move by itself, so
        // the deadline minus now is exactly the delay.
        long[] delays = {1000L, 2000L, 4000L, 8000L, 15000L, 15000L};
        Integer[] codes = {null, 1001, null, 1006, 3999, null};
        for (int i = 0; i < delays.length; i++) {
            service.onConnectionLost(codes[i]);
            assertEquals(delays[i], service.reconnectDeadline - SystemClock.elapsedRealtime());
            assertTrue(service.reconnecting);
        }
        for (int code : new int[]{1000, 4000, 4001}) {
            // Set again before each code, so each of 1000, 4000 and 4001 is shown on its own to
            // disallow retries, set the ended notice and stop the service.
            service.reconnectAllowed = true;
            service.onConnectionLost(code);
            assertFalse(service.reconnectAllowed);
            assertEquals(ENDED, service.disconnectMessage);
            assertTrue(shadowOf(service).isStoppedBySelf());
        }
    }
}
