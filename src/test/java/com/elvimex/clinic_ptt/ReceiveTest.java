/*
 * Runs the app as desk B (token tok-b, user 202) and a plain websocket client, Talker, as desk A
 * (user 101), with both in group DESK on one RadioServer. The tests check how relayed audio is
 * played, replayed, answered and reported when playback stalls. startShifts connects both desks
 * and waits until each shift has started. talk() makes A take the floor for ALL and send binary
 * frames. Tests watch the host's event lines, the Devices.played counter, ShadowAudioTrack writes
 * and fields of the PttService instance b. stop() removes any audio listener first, so a blocking
 * or counting listener cannot reach later tests.
 */
package com.elvimex.clinic_ptt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import stubs.AppHost;
import stubs.Devices;
import stubs.RadioServer;

/** The app (B, "Desk B") hears A (a plain websocket client), replies to A and replays. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveTest {
    private RadioServer server;
    private AppHost host;
    private Talker a;
    private PttService b;
    private ShadowAudioTrack.OnAudioDataWrittenListener listener;

    @Before
    public void startShifts() throws Exception {
        int port = AppHost.freePort();
        server = new RadioServer(port, Map.of("tok-a", "101", "tok-b", "202"));
        server.start();
        host = new AppHost(System.out).launch(null);
        host.command(":headset bt Buds");
        host.command("connect {\"url\":\"http://127.0.0.1:" + port + "\",\"token\":\"tok-b\",\"callsign\":\"Desk B\",\"radioGroup\":\"DESK\",\"replySeconds\":3}");
        host.await(0, "\"type\":\"shift.started\"");
        // Read after shift.started, when the connect command has already created the service.
        b = PttService.instance;
        a = new Talker(new URI("ws://127.0.0.1:" + port));
        a.connectBlocking(10, TimeUnit.SECONDS);
        a.send("{\"type\":\"auth\",\"token\":\"tok-a\"}");
        a.send("{\"type\":\"shift.start\",\"radio\":{\"group\":\"DESK\",\"callsign\":\"Desk A\"}}");
        a.expect("shift.started");
    }

    @After
    public void stop() throws Exception {
        if (listener != null) {
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
        a.closeBlocking();
        host.close();
        server.stop(1000);
    }

    /** A talks to everyone: frames of a quiet 440 Hz tone (peak 1000), then the release. */
    private void talk(int frames) throws Exception {
        a.send("{\"type\":\"floor.request\",\"target\":\"ALL\",\"requestId\":\"r1\"}");
        UUID session = UUID.fromString(a.expect("floor.granted").getString("sessionId"));
        for (int i = 0; i < frames; i++) {
            // Each frame takes 984 bytes: the 4-byte PTT1 marker, the session UUID as two longs
            // (16 bytes), a 4-byte sequence number, then 480 16-bit samples stored low byte first
            // (960 bytes); 4 + 16 + 4 + 960 = 984.
            ByteBuffer frame = ByteBuffer.allocate(984).put("PTT1".getBytes())
                    .putLong(session.getMostSignificantBits()).putLong(session.getLeastSignificantBits()).putInt(i);
            for (int s = 0; s < 480; s++) {
                // Indexing by i * 480 + s keeps the sine continuous across frames at a 24000 Hz
                // rate, so each frame holds 20 ms of sound.
                short value = (short) (1000 * Math.sin(2 * Math.PI * 440 * (i * 480 + s) / 24000.0));
                frame.put((byte) value).put((byte) (value >> 8));
            }
            a.send(frame.array());
        }
        a.send("{\"type\":\"floor.release\",\"sessionId\":\"" + session + "\"}");
    }

    @Test
    public void relayedFramesPlayBoostedAndReplayAsTheLastReceived() throws Exception {
        int from = host.lines.size();
        host.command("replayLast");
        // With nothing received yet, replayLast yields only this notice, and from moves past it.
        from = host.await(from, "\"type\":\"notice\"", "다시 들을 음성이 없습니다");

        AtomicInteger peak = new AtomicInteger();
        ShadowAudioTrack.addAudioDataListener(listener = (track, data, format) -> {
            for (int i = 0; i + 1 < data.length; i += 2) {
                // Rebuilds each little-endian sample from two bytes and keeps the largest
                // magnitude. Masking the low byte with 0xFF stops its sign from spilling into the
                // high byte.
                peak.accumulateAndGet(Math.abs((short) ((data[i] & 0xFF) | (data[i + 1] << 8))), Math::max);
            }
        });
        long played = Devices.played.get();
        talk(50);
        // Live playback is over once all 50 frames are stored for replay and no replay writer
        // exists.
        host.waitFor("the live playback to end", () -> b.lastReceived.size() == 50 && b.replayPlayback == null);
        // The counter grows by 960 per frame, so 50 frames add 48000.
        assertEquals(50 * 960, Devices.played.get() - played);
        assertEquals("Desk A", b.lastSpeaker);
        // A sent a peak of 1000, so a peak above 2000 shows that the receive gain more than
        // doubled the level.
        assertTrue("receive boost raises the level, peak " + peak, peak.get() > 2000);
        assertTrue(host.linesFrom(from, "event ").stream().anyMatch(line -> line.contains("\"type\":\"media.prepare\"")));

        played = Devices.played.get();
        host.command("replayLast");
        from = host.await(from, "\"type\":\"replay.started\"", "\"speaker\":\"Desk A\"");
        from = host.await(from, "\"type\":\"replay.ended\"");
        // The replay plays the same 50 stored frames again.
        assertEquals(50 * 960, Devices.played.get() - played);

        // A second press while the replay plays stops it; the stopped writer's end is not reported again.
        b.startLocalReplay(b.lastReceived, b.lastSpeaker);
        b.startLocalReplay(b.lastReceived, b.lastSpeaker);
        assertNull(b.replayPlayback);
        host.pump(1000);
        // from already lies past the earlier replay's end, so this single count is the end of the
        // replay that the second call stopped.
        assertEquals(1, host.linesFrom(from, "event ").stream().filter(line -> line.contains("replay.ended")).count());
    }

    @Test
    public void pressInsideTheReplyWindowGoesToTheTalker() throws Exception {
        talk(5);
        // replySeconds 3 from connect opens a reply window after A's talk, and a replyDeadline
        // above zero shows that it is open.
        host.waitFor("the reply window", () -> b.replyDeadline > 0 && b.replayPlayback == null);
        int from = host.lines.size();
        host.command("press {}");
        // Inside the window a bare press goes to the last talker, USER:101 labelled Desk A, and
        // A's media.prepare names B as the speaker.
        host.await(from, "\"type\":\"talk.started\"", "\"activeTarget\":\"USER:101\"", "\"targetLabel\":\"Desk A\"");
        JSONObject prepare = a.expect("media.prepare");
        assertEquals("Desk B", prepare.getString("speaker"));
        assertEquals("USER:101", prepare.getString("target"));
        host.command("release");
        from = host.await(from, "\"type\":\"talk.ended\"");

        // After reply.ready a bare press targets ALL again.
        from = host.await(from, "\"type\":\"reply.ready\"");
        host.command("press {}");
        host.await(from, "\"type\":\"talk.started\"", "\"activeTarget\":\"ALL\"");
    }

    @Test
    public void fullQueueReportsTheDelay() throws Exception {
        CountDownLatch stuck = new CountDownLatch(1);
        // Every audio write blocks for up to 20 seconds, so playback stalls while frames keep
        // arriving.
        ShadowAudioTrack.addAudioDataListener(listener = (track, data, format) -> {
            try {
                stuck.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        int from = host.lines.size();
        try {
            // 150 frames are 3 s of audio at 20 ms each; with writes stuck they back up until the
            // app reports audio.interrupted with its delay notice.
            talk(150);
            host.await(from, "\"type\":\"audio.interrupted\"", "2초 이상 지연");
        } finally {
            // Released in finally, so the blocked writer thread ends even if the await fails.
            stuck.countDown();
        }
        assertNull(b.replayPlayback);
    }

    private final class Talker extends WebSocketClient {
        /**
         * Filled on the websocket thread and drained by expect on the test thread.
         */
        private final LinkedBlockingQueue<JSONObject> got = new LinkedBlockingQueue<>();

        Talker(URI uri) {
            super(uri);
        }

        /** Waits (running B's main looper) for the next server message of that type. */
        JSONObject expect(String type) throws Exception {
            JSONObject[] found = new JSONObject[1];
            host.waitFor(type, () -> {
                // Polls queued messages until one of the wanted type turns up or the queue is
                // empty. Messages of other types are dropped for good, and waitFor keeps calling
                // until a match is found.
                for (JSONObject message; found[0] == null && (message = got.poll()) != null; ) {
                    found[0] = type.equals(message.optString("type")) ? message : null;
                }
                return found[0] != null;
            });
            return found[0];
        }

        @Override
        public void onMessage(String text) {
            try {
                // Text that does not parse as a JSON object is dropped.
                got.add(new JSONObject(text));
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }
    }
}
