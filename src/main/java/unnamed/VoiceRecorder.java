/*
 * Records microphone audio to pending.m4a in the activity's files directory. On stop it validates
 * the take and saves pending.json metadata, and getStatus reports the live recording state
 * together with any saved pending recording. A non-null recorder marks an active recording. start
 * answers and clears the stored callback, and posts a 60 s timeout runnable that stop removes.
 * stop rejects short or silent takes by deleting the audio and setting error text, which getStatus
 * returns.
 */
package unnamed;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.elvimex.clinic_ptt.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.UUID;

import kotlin.io.FilesKt;

import org.json.JSONException;
import org.json.JSONObject;

public final class VoiceRecorder {

    public final MainActivity activity;

    public MediaRecorder recorder;          // 녹음 중일 때만 non-null
    /**
     * Consumed by start and cleared there, so each stored callback is answered at most once.
     */
    public MethodResult callback;
    public boolean permissionOnly;
    public long startTimeMs;                // 녹음 시작 elapsedRealtime
    public int maxAmplitude;                // 녹음 중 최대 진폭 (무음 판정용)
    /**
     * Copied into the metadata saved by stop.
     */
    public String owner = "";
    /**
     * Set by stop on rejection or failure, cleared by a successful start, returned by getStatus.
     */
    public String error;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted 60 s after a successful start, removed in stop.
     */
    public final DispatchRunnable timeoutRunnable;

    public VoiceRecorder(final MainActivity activity) {
        this.activity = activity;
        timeoutRunnable = new DispatchRunnable(2, this);
    }

    public final File audioFile() {
        return new File(this.activity.getFilesDir(), "pending.m4a");
    }

    public final File metaFile() {
        return new File(this.activity.getFilesDir(), "pending.json");
    }

    public final void start() {
        final MethodResult callback = this.callback;
        // Cleared before the permission check, so a denied start still drops the callback after
        // answering it.
        this.callback = null;
        if (this.activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if (callback != null) {
                callback.error("PERMISSION", "마이크를 허용해야 녹음할 수 있습니다. 앱 설정에서 마이크를 허용해 주세요.", null);
            }
            return;
        }
        final MediaRecorder recorder = new MediaRecorder(this.activity);
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // Mono AAC in an MPEG-4 container at 24 kHz and 64 kbit/s.
            recorder.setAudioChannels(1);
            recorder.setAudioSamplingRate(24000);
            recorder.setAudioEncodingBitRate(64000);
            recorder.setOutputFile(this.audioFile().getAbsolutePath());
            recorder.prepare();
            recorder.start();
            this.recorder = recorder;
            this.startTimeMs = SystemClock.elapsedRealtime();
            this.maxAmplitude = 0;
            this.error = null;
            // The delay matches stop's duration cap of 61,000 ms, which leaves a second of margin.
            this.handler.postDelayed(this.timeoutRunnable, 60000L);
            if (callback != null) {
                callback.success(null);
            }
        } catch (Exception ex) {
            // On failure the recorder field is left as it was and the partial file is removed.
            recorder.release();
            this.audioFile().delete();
            if (callback != null) {
                callback.error("MICROPHONE", "마이크를 열지 못했습니다. 다른 녹음·통화 앱을 종료한 뒤 다시 시도해 주세요.", null);
            }
        }
    }

    public final void stop() {
        final MediaRecorder recorder;
        if ((recorder = this.recorder) != null) {
            // Removing the timeout first keeps it from firing after this stop.
            this.handler.removeCallbacks(this.timeoutRunnable);
            try {
                // Takes a last amplitude reading; a failure here is ignored so stopping continues.
                this.maxAmplitude = Math.max(this.maxAmplitude, recorder.getMaxAmplitude());
            } catch (Exception ignored) {
            }
            // Cleared before recorder.stop, so a failure below still leaves the state as not
            // recording.
            this.recorder = null;
            int durationMs = (int) (SystemClock.elapsedRealtime() - this.startTimeMs);
            // For example, 65,000 ms elapsed is stored as 61,000.
            if (durationMs > 61000) {
                durationMs = 61000;
            }
            try {
                recorder.stop();
                // A 650 ms take, or a file under 200 bytes, is rejected as too short.
                if (durationMs < 700 || this.audioFile().length() < 200L) {
                    this.audioFile().delete();
                    this.error = "너무 짧습니다. 1초 이상 말한 뒤 전송해 주세요.";
                } else if (this.maxAmplitude < 80) {
                    this.audioFile().delete();
                    this.error = "말소리가 들리지 않습니다. 휴대폰 가까이에서 다시 말해 주세요.";
                } else {
                    final JSONObject metadata = new JSONObject().put("id", UUID.randomUUID().toString()).put("owner", this.owner).put("path", this.audioFile().getAbsolutePath()).put("durationMs", durationMs);
                    // Writing to pending.tmp and renaming means pending.json appears only with its
                    // full contents.
                    final File file = new File(this.activity.getFilesDir(), "pending.tmp");
                    final String string = metadata.toString();
                    string.getClass();
                    FilesKt.writeText(file, string, CharsetHolder.CHARSET);
                    if (!file.renameTo(this.metaFile())) {
                        // Thrown inside the try, so the catch below turns it into the save error.
                        throw new IllegalStateException("녹음 저장 실패");
                    }
                }
            } catch (Exception ignored) {
                // Any failure removes both files, so getStatus reports no pending take.
                this.audioFile().delete();
                this.metaFile().delete();
                this.error = "녹음을 저장하지 못했습니다. 다시 녹음해 주세요.";
            } finally {
                // Released in finally on every path once recorder.stop has been tried.
                recorder.release();
            }
        }
    }

    /**
     * Returns recording, elapsedMs, level, pending and error. Reading or parsing pending.json can
     * throw the declared exceptions.
     */
    public final Map getStatus() throws IOException, JSONException {
        MediaRecorder recorder;
        int n;
        try {
            // The reading also raises maxAmplitude, so status polls during recording count toward
            // stop's silence check.
            n = (((recorder = this.recorder) != null) ? recorder.getMaxAmplitude() : 0);
            this.maxAmplitude = Math.max(this.maxAmplitude, n);
        } catch (Exception ignored) {
            n = 0;
        }
        Object o;
        // pending is reported only when both the metadata and the audio file exist.
        if (!this.metaFile().exists() || !this.audioFile().exists()) {
            o = null;
        } else {
            final Charset charset = CharsetHolder.CHARSET;
            final String text;
            try (final InputStreamReader reader = new InputStreamReader(new FileInputStream(this.metaFile()), charset)) {
                final StringWriter writer = new StringWriter();
                final char[] chunk = new char[8192];
                for (int read = reader.read(chunk); read >= 0; read = reader.read(chunk)) {
                    writer.write(chunk, 0, read);
                }
                text = writer.toString();
            }
            JSONObject json = new JSONObject(text);
            // getString and getInt throw JSONException when a key is missing or has the wrong
            // type.
            o = Maps.mapOf(new KeyValue("id", json.getString("id")), new KeyValue("owner", json.getString("owner")), new KeyValue("path", json.getString("path")), new KeyValue("durationMs", json.getInt("durationMs")));
        }
        final KeyValue[] array2 = new KeyValue[5];
        array2[0] = new KeyValue("recording", (this.recorder != null) ? Boolean.TRUE : Boolean.FALSE);
        long n4;
        if (this.recorder != null) {
            // Elapsed time is reported only while recording; otherwise it is 0.
            n4 = SystemClock.elapsedRealtime() - this.startTimeMs;
        } else {
            n4 = 0L;
        }
        array2[1] = new KeyValue("elapsedMs", n4);
        array2[2] = new KeyValue("level", n);
        array2[3] = new KeyValue("pending", o);
        array2[4] = new KeyValue("error", this.error);
        return Maps.mapOf(array2);
    }
}
