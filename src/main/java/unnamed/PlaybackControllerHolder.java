package unnamed;

import android.media.AudioDeviceInfo;
import android.media.AudioRecord;
import android.os.SystemClock;

import com.elvimex.clinic_ptt.PttService;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import okhttp3.WebSocket;
import okio.ByteString;

import org.json.JSONObject;

/**
 * Starts transmitting for a grant: records 24 kHz mono 16-bit PCM and sends each 20 ms frame of 960
 * bytes as a 984-byte binary message, "PTT1" + the session UUID + a 4-byte frame counter + the
 * frame. Any failure is reported for this grant's session.
 */
public final class PlaybackControllerHolder implements Action {
    public final PttService service;
    public final String sessionId;
    public final AudioDeviceInfo device;
    public final JSONObject grant;

    public PlaybackControllerHolder(PttService service, String sessionId, AudioDeviceInfo device, JSONObject grant) {
        this.service = service;
        this.sessionId = sessionId;
        this.device = device;
        this.grant = grant;
    }

    @Override
    public final Object invoke() {
        PttService service = this.service;
        // A grant whose request has ended or been replaced starts nothing.
        if (!service.requesting || service.transmitting || !sessionId.equals(service.sessionId)) {
            return UnitValue.INSTANCE;
        }
        try {
            UUID session = UUID.fromString(sessionId);
            AudioRecord record = AudioProbe.openRecorder();
            service.audioRecord = record;
            service.transmitting = true;
            service.transmitStartedAt = service.lastAudioAt = SystemClock.elapsedRealtime();
            Threads.start("PTT capture", () -> capture(record, session));
            // The grant reaches the listeners once sending has begun, with the new state.
            service.handleServerMessage(grant);
            service.publishState();
        } catch (Exception e) {
            PttService.onMediaPrepareFailed(service, sessionId);
        }
        return UnitValue.INSTANCE;
    }

    /**
     * Runs until resetTalkState takes the recorder away. A frame whose peak is above 0.02 of full
     * scale counts as speech; after 3 s without speech the silence check is posted once.
     */
    public final Object capture(AudioRecord record, UUID session) {
        PttService service = this.service;
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
        byte[] frame = new byte[960];
        int counter = 0;
        boolean silenceReported = false;
        try {
            while (service.audioRecord == record) {
                int read = 0;
                while (read < 960) {
                    int count = record.read(frame, read, 960 - read);
                    if (count <= 0) {
                        if (service.audioRecord != record) {
                            return UnitValue.INSTANCE;
                        }
                        throw new IllegalStateException("Input failed");
                    }
                    read += count;
                }
                ByteBuffer packet = ByteBuffer.allocate(984);
                packet.put("PTT1".getBytes(StandardCharsets.US_ASCII));
                packet.putLong(session.getMostSignificantBits()).putLong(session.getLeastSignificantBits());
                packet.putInt(counter++).put(frame);
                WebSocket socket = service.socketConnection;
                if (socket != null) {
                    socket.send(ByteString.of(packet.array()));
                }
                int peak = LevelMeter.peak(frame, 960);
                long now = SystemClock.elapsedRealtime();
                if (peak > 655) {
                    service.lastAudioAt = now;
                } else if (!silenceReported && now - service.lastAudioAt >= 3000L) {
                    silenceReported = true;
                    service.mainHandler.post(new PttEventTask(service, record, sessionId, 0));
                }
            }
        } catch (Exception e) {
            service.mainHandler.post(new DispatchRunnable(6, new PlaybackFailureHandler(service, sessionId)));
        } finally {
            record.release();
        }
        return UnitValue.INSTANCE;
    }
}
