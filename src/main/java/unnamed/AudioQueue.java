package unnamed;

import android.media.AudioTrack;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

/**
 * One playback (live received audio or a local replay) and the AudioWriter that drains it. pending
 * holds 100 frames of 20 ms, so a frame that cannot be offered means the stream fell 2 s behind.
 * closeMessage marks the end of the stream at closedAt; done stops the writer at once.
 */
public final class AudioQueue {
    public final String sessionId;
    public final AudioTrack track;
    public final boolean replay;
    public volatile boolean done;
    public final LinkedBlockingQueue<byte[]> pending = new LinkedBlockingQueue<>(100);
    public final List<byte[]> recordedFrames = new ArrayList<>();
    public volatile JSONObject closeMessage;
    public volatile long closedAt;

    public AudioQueue(String sessionId, AudioTrack track, boolean replay) {
        this.sessionId = sessionId;
        this.track = track;
        this.replay = replay;
    }
}
