/*
 * Stand-in for the phone's media recorder under Robolectric (part of the host stand-in; Robolectric's
 * MediaRecorder writes no file and measures nothing). From start to stop it reads the microphone
 * stand-in (Devices: a tone or silence, through AudioRecord) and writes what it captures into the
 * output file, as raw 24 kHz mono 16-bit PCM rather than AAC; getMaxAmplitude reports the peak since
 * the last call, as the device does. Named in robolectric.properties. Test scope only.
 */
package stubs;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

@Implements(MediaRecorder.class)
public class HostMediaRecorder extends ShadowMediaRecorder {
    private volatile boolean capturing;
    private volatile int peak;
    private Thread capture;

    @Implementation
    @Override
    protected void start() {
        super.start();
        OutputStream file;
        try {
            file = new FileOutputStream(getOutputPath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        AudioRecord mic = new AudioRecord(MediaRecorder.AudioSource.MIC, 24000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 9600);
        mic.startRecording();
        capturing = true;
        capture = new Thread(() -> {
            byte[] chunk = new byte[960];
            try (OutputStream out = file) {
                while (capturing) {
                    int read = mic.read(chunk, 0, chunk.length);
                    for (int i = 0; i + 1 < read; i += 2) {
                        peak = Math.max(peak, Math.abs((short) ((chunk[i] & 0xff) | (chunk[i + 1] << 8))));
                    }
                    out.write(chunk, 0, Math.max(0, read));
                }
            } catch (IOException ignored) {
            } finally {
                mic.release();
            }
        }, "media-recorder");
        capture.start();
    }

    @Implementation
    protected int getMaxAmplitude() {
        int value = peak;
        peak = 0;
        return value;
    }

    @Implementation
    @Override
    protected void stop() {
        finish();
        super.stop();
    }

    @Implementation
    @Override
    protected void release() {
        finish();
        super.release();
    }

    /** Ends the capture and waits until the file is complete. */
    private void finish() {
        capturing = false;
        if (capture != null) {
            try {
                capture.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            capture = null;
        }
    }
}
