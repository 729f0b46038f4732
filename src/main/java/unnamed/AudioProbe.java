package unnamed;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;

/**
 * The microphone test: records 24 kHz mono 16-bit PCM until stop(), then hands the recording and
 * whether anything was heard to handler on the main thread. Each start takes a new generation; a
 * delivery whose generation is no longer current is dropped, which is how PttService cancels one.
 * lastCapture is the recording not yet delivered; onChange hears testing turn on and off.
 */
public final class AudioProbe {
    public final PressSink onChange;
    public final BinaryFunction handler;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public volatile AudioRecord record;
    public boolean testing;
    public int generation;
    public Object lastCapture;
    public boolean dispatching;

    public AudioProbe(PressSink onChange, BinaryFunction handler) {
        this.onChange = onChange;
        this.handler = handler;
    }

    /** Throws when the microphone cannot be opened. A second start while testing does nothing. */
    public final void start() {
        if (testing) {
            return;
        }
        AudioRecord recorder = openRecorder();
        int current = ++generation;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        AmplitudeSample peak = new AmplitudeSample();
        record = recorder;
        lastCapture = buffer;
        dispatching = false;
        testing = true;
        Threads.start("PTT mic test", () -> capture(recorder, current, buffer, peak));
        onChange.emit(Boolean.TRUE);
    }

    /** A started 24 kHz mono 16-bit recorder; throws when the microphone cannot be opened. */
    public static AudioRecord openRecorder() {
        int minBufferSize = AudioRecord.getMinBufferSize(24000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 24000,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minBufferSize, 3840));
        if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            recorder.release();
            throw new IllegalStateException("Input not ready");
        }
        recorder.startRecording();
        return recorder;
    }

    /** Ends the recording; its delivery follows once the capture thread has finished. */
    public final void stop() {
        AudioRecord recorder = this.record;
        this.record = null;
        if (!testing) {
            return;
        }
        testing = false;
        dispatching = true;
        try {
            recorder.stop();
        } catch (Exception e) {
        }
        onChange.emit(Boolean.FALSE);
    }

    public final Object capture(AudioRecord recorder, int current, ByteArrayOutputStream buffer, AmplitudeSample peak) {
        byte[] chunk = new byte[960];
        try {
            while (record == recorder) {
                int count = recorder.read(chunk, 0, chunk.length);
                if (count <= 0) {
                    break;
                }
                buffer.write(chunk, 0, count);
                float level = LevelMeter.peak(chunk, count) / 32768f;
                if (level > peak.amplitude) {
                    peak.amplitude = level;
                }
            }
        } catch (Exception e) {
        } finally {
            recorder.release();
        }
        // A recording that ended by itself is stopped first, so testing is cleared before delivery.
        mainHandler.post(() -> {
            if (record == recorder) {
                stop();
            }
        });
        mainHandler.post(new ResponseDeliveryTask(current, this, buffer, peak));
        return UnitValue.INSTANCE;
    }
}
