/*
 * Robolectric tests for the microphone test, the spoken group call, test mode and diagnostic mode.
 * Each runs against a local RadioServer, with the app connected and on shift through AppHost.
 * Events are parsed as JSON from the host's printed lines, and an OkHttp websocket client can join
 * as a second user to see what the server relays. After each test the client, host and server are
 * closed and the static PttService.eventSink is cleared, so no sink carries over into the next
 * test.
 */
package com.elvimex.clinic_ptt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToneGenerator;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import stubs.AppHost;
import stubs.RadioServer;
import unnamed.ConsultCategories;

@RunWith(RobolectricTestRunner.class)
public class MicAndVoiceTest {
    private int port;
    private RadioServer server;
    private AppHost host;
    /**
     * The second user's socket, set only in the spoken-group test; stop cancels it when present.
     */
    private WebSocket listener;

    @After
    public void stop() throws Exception {
        if (listener != null) {
            listener.cancel();
        }
        if (host != null) {
            host.close();
        }
        if (server != null) {
            server.stop(500);
        }
        PttService.eventSink = null;
    }

    private void onShift(boolean testMode) throws Exception {
        port = AppHost.freePort();
        // tok-a is the app's token and tok-b is the websocket client's.
        server = new RadioServer(port, Map.of("tok-a", "101", "tok-b", "102"));
        server.start();
        host = new AppHost(System.out).launch(null);
        host.command(":headset bt Buds");
        // testMode is passed straight into the connect JSON, so each test chooses whether only the
        // test group may be called.
        host.command("connect {\"url\":\"http://127.0.0.1:" + port + "\",\"token\":\"tok-a\",\"callsign\":\"Desk 1\","
                + "\"radioGroup\":\"DESK\",\"testMode\":" + testMode + "}");
        await(0, "shift.started", null);
    }

    /** The first event of type (holding key, if given) printed since from; fails after 15 s. */
    private JSONObject await(int from, String type, String key) throws Exception {
        // With no key, an empty fragment is passed, so only the event prefix and the type decide
        // the match.
        int at = host.await(from, "event ", "\"type\":\"" + type + "\"", key == null ? "" : "\"" + key + "\":");
        // await returns the index just past the matching line, so at - 1 is that line;
        // substring(6) drops the six-character "event " prefix before parsing.
        return new JSONObject(host.lines.get(at - 1).substring(6));
    }

    private static String label(String code) {
        // Reverse lookup in codeByLabel, so the test speaks a label that codeFor maps back to
        // code; an unknown code fails with AssertionError.
        for (Object entry : ConsultCategories.codeByLabel.entrySet()) {
            if (((Map.Entry) entry).getValue().equals(code)) {
                return (String) ((Map.Entry) entry).getKey();
            }
        }
        throw new AssertionError(code);
    }

    /** A mic test while the microphone gives a square wave of the given amplitude. */
    private JSONObject micTest(int amplitude) throws Exception {
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int length, boolean blocking) {
                try {
                    // Each read sleeps length / 48 ms, at least 1 ms, so audio arrives paced
                    // rather than all at once; a 960-byte read waits 20 ms.
                    Thread.sleep(Math.max(1, length / 48));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // Writes little-endian 16-bit samples, low byte first. Bit 1 of the byte index
                // flips every two bytes, so samples alternate: i=0 gives +amplitude, i=2 gives
                // -amplitude, i=4 gives +amplitude again.
                for (int i = 0; i + 1 < length; i += 2) {
                    short value = (short) ((i & 2) == 0 ? amplitude : -amplitude);
                    buffer[offset + i] = (byte) value;
                    buffer[offset + i + 1] = (byte) (value >> 8);
                }
                return length;
            }
        });
        int from = host.lines.size();
        host.command("startMicTest");
        assertTrue(await(from, "microphone.test", "active").getBoolean("active"));
        // Lets the test record for 600 ms before stopping it, so the result event reflects that
        // stretch of samples.
        host.pump(600);
        from = host.lines.size();
        host.command("stopMicTest");
        return await(from, "microphone.test", "heard");
    }

    @Test
    public void micTestHearsOnlyAPeakAboveTwoPercentOfFullScale() throws Exception {
        onShift(false);
        // 400 is about 1.2% of the 16-bit peak of 32767, below the threshold the test name gives;
        // 1000 is about 3.1%, above it.
        JSONObject quiet = micTest(400);
        assertFalse(quiet.getBoolean("heard"));
        // Even a test that heard nothing leaves a recording to replay; replayProbe then plays the
        // latest one from start to end.
        assertTrue(quiet.getBoolean("canReplay"));
        assertTrue(micTest(1000).getBoolean("heard"));
        int from = host.lines.size();
        host.command("replayProbe");
        await(from, "replay.started", null);
        await(from, "replay.ended", null);
    }

    @Test
    public void spokenGroupNameTalksToThatGroupAndBlocksTheMicTest() throws Exception {
        onShift(false);
        List<String> heard = new CopyOnWriteArrayList<>();
        // The second user authenticates with tok-b and starts a shift in NURSE, and every message
        // the server sends it is collected in heard.
        listener = new OkHttpClient().newWebSocket(new Request.Builder().url("ws://127.0.0.1:" + port + "/socket").build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                socket.send("{\"type\":\"auth\",\"token\":\"tok-b\"}");
                socket.send("{\"type\":\"shift.start\",\"radio\":{\"group\":\"NURSE\",\"callsign\":\"Nurse 1\"}}");
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                heard.add(text);
            }
        });
        // Gives the websocket user a second to join before the call starts.
        host.pump(1000);
        int from = host.lines.size();
        host.command("voiceCall");
        assertTrue(await(from, "voice.call", null).getBoolean("active"));
        // Words around the label still match, because codeFor looks for a label contained in the
        // spaceless text.
        host.command(":say ok " + label("NURSE") + " please");
        JSONObject started = await(from, "talk.started", null);
        assertEquals("NURSE", started.getString("activeTarget"));
        // A talk started by voice is reported as held, like a pressed button.
        assertTrue(started.getBoolean("hardwareHeld"));
        assertEquals("NURSE", await(from, "target.changed", null).getString("target"));
        JSONObject prepare = null;
        // Polls for up to 15 s, pumping 50 ms each round, for the media.prepare message relayed to
        // the second user; within a round, the last matching message wins.
        for (long until = System.currentTimeMillis() + 15000; prepare == null && System.currentTimeMillis() < until; host.pump(50)) {
            for (String text : heard) {
                prepare = text.contains("\"media.prepare\"") ? new JSONObject(text) : prepare;
            }
        }
        assertEquals("NURSE", prepare.getString("target"));
        from = host.lines.size();
        host.command("startMicTest");
        host.pump(500);
        // While a talk is running, startMicTest emits no microphone.test event within 500 ms.
        assertEquals(0, host.count(from, "\"type\":\"microphone.test\""));
    }

    @Test
    public void testModeCallsOnlyTheTestGroup() throws Exception {
        onShift(true);
        // Clears earlier tones so the check below sees only tones played in this test.
        ShadowToneGenerator.reset();
        int from = host.lines.size();
        host.command("voiceCall");
        await(from, "voice.call", null);
        host.command(":say " + label("NURSE"));
        await(from, "notice", null);
        assertEquals(0, host.count(from, "\"type\":\"talk.started\""));
        // In test mode a NURSE call ends in a notice and no talk, and a tone of type 26 is among
        // those played.
        assertTrue(ShadowToneGenerator.getPlayedTones().stream().anyMatch(t -> t.type() == 26));
        from = host.lines.size();
        host.command("voiceCall");
        await(from, "voice.call", null);
        host.command(":say " + label("TEST"));
        // The TEST group is accepted and becomes the talk's target.
        assertEquals("TEST", await(from, "talk.started", null).getString("activeTarget"));
    }

    @Test
    public void diagnosticModeTurnsAHeldButtonIntoAMicTest() throws Exception {
        onShift(false);
        host.command("diagnosticMode {\"enabled\":true}");
        // Gives the mode change time to apply before the key is pressed.
        host.pump(300);
        int from = host.lines.size();
        // In diagnostic mode, holding the button starts a mic test; releasing it gives the result,
        // and no talk starts.
        host.command(":key 79 down");
        assertTrue(await(from, "microphone.test", "active").getBoolean("active"));
        host.pump(500);
        host.command(":key 79 up");
        assertTrue(await(from, "microphone.test", "heard").getBoolean("heard"));
        assertEquals(0, host.count(from, "\"type\":\"talk.started\""));
    }
}
