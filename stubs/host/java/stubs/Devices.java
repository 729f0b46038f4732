/*
 * Stand-in for the phone's audio and input hardware under Robolectric (part of the host stand-in):
 * the microphone (a tone or silence, paced like a real 24 kHz capture), headsets as audio devices,
 * the screen, media-button presses, the speech recogniser's result, and a count of what reached
 * the speaker. Test scope only.
 */
package stubs;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.view.InputDevice;
import android.view.KeyEvent;

import com.elvimex.clinic_ptt.PttService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

public final class Devices {
    /** Bytes written to any AudioTrack, and when the last write happened. */
    public static final AtomicLong played = new AtomicLong();
    static volatile long lastPlayedAt;
    /** The microphone gives a 440 Hz tone when true, silence when false. */
    public static volatile boolean tone = true;
    private static final List<AudioDeviceInfo> plugged = new ArrayList<>();
    private static long keyDownAt;
    private static final Map<String, InputDevice> remotes = new HashMap<>();

    static void install() {
        played.set(0);
        // The phone's own speaker, always there for calls (the speaker fallback).
        audio().addAvailableCommunicationDevice(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build(), false);
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            private long sample;
            private long startedAt = -1;

            @Override
            public int readInByteArray(byte[] buffer, int offset, int length, boolean blocking) {
                // 24 kHz mono 16-bit: a read returns once its last sample has been "spoken".
                if (startedAt < 0) {
                    startedAt = System.currentTimeMillis();
                }
                long wait = startedAt + (sample + length / 2) / 24 - System.currentTimeMillis();
                try {
                    Thread.sleep(Math.max(0, wait));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                for (int i = 0; i + 1 < length; i += 2) {
                    short value = tone ? (short) (9000 * Math.sin(2 * Math.PI * 440 * sample / 24000.0)) : 0;
                    sample++;
                    buffer[offset + i] = (byte) value;
                    buffer[offset + i + 1] = (byte) (value >> 8);
                }
                return length;
            }
        });
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            played.addAndGet(data.length);
            lastPlayedAt = System.currentTimeMillis();
        });
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static ShadowAudioManager audio() {
        return shadowOf((AudioManager) app().getSystemService(Context.AUDIO_SERVICE));
    }

    /** Plugs a headset: "bt" is a Bluetooth SCO headset, "wired" a wired one, with the given name. */
    static void headset(String kind, String name) {
        int type = kind.equals("bt") ? AudioDeviceInfo.TYPE_BLUETOOTH_SCO : AudioDeviceInfo.TYPE_WIRED_HEADSET;
        AudioDeviceInfo device = AudioDeviceInfoBuilder.newBuilder().setType(type).build();
        Object port = ReflectionHelpers.getField(device, "mPort");
        ReflectionHelpers.setField(port, "mName", name);
        plugged.add(device);
        audio().addOutputDevice(device, true);
        audio().addInputDevice(device, true);
        audio().addAvailableCommunicationDevice(device, true);
    }

    /** Unplugs every headset; the system says audio is becoming noisy. */
    static void unplug() {
        for (AudioDeviceInfo device : plugged) {
            audio().removeAvailableCommunicationDevice(device, true);
            audio().removeInputDevice(device, true);
            audio().removeOutputDevice(device, true);
        }
        plugged.clear();
        app().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
    }

    static void screen(boolean on) {
        shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIsInteractive(on);
        app().sendBroadcast(new Intent(on ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF));
    }

    /**
     * A media button: the system hands the key to the callback of the service's media session, only
     * while that session is active. With a device name, the key comes from an external input device
     * of that name (a remote), plugged in on its first key.
     */
    static boolean key(int code, boolean down, String device) {
        PttService service = PttService.instance;
        if (service == null) {
            return false;
        }
        long now = SystemClock.uptimeMillis();
        if (down) {
            keyDownAt = now;
        }
        InputDevice input = device == null ? null : remotes.get(device);
        if (device != null && input == null) {
            input = InputDeviceBuilder.newBuilder().setId(remotes.size() + 10).setName(device)
                    .setDescriptor("remote-" + (remotes.size() + 10)).setExternal(true).setSources(InputDevice.SOURCE_KEYBOARD).build();
            remotes.put(device, input);
        }
        if (input != null) {
            shadowOf((InputManager) app().getSystemService(Context.INPUT_SERVICE)).addInputDevice(input);
        }
        KeyEvent event = new KeyEvent(keyDownAt, now, down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, code, 0,
                0, input == null ? 0 : input.getId(), 0);
        shadowOf(event).setDevice(input);
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, event);
        MediaSession session = service.mediaSession;
        if (session == null || !session.isActive()) {
            return false;
        }
        // The callback that the service set on its session (setCallback), as the system finds it.
        MediaSession.Callback callback = ReflectionHelpers.getField(
                ReflectionHelpers.getField(session, "mCallback"), "mCallback");
        return callback.onMediaButtonEvent(intent);
    }

    /** The speech recogniser heard text. */
    static boolean say(String text) {
        SpeechRecognizer recognizer = org.robolectric.shadows.ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        if (recognizer == null) {
            return false;
        }
        Bundle results = new Bundle();
        ArrayList<String> heard = new ArrayList<>();
        heard.add(text);
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, heard);
        shadowOf(recognizer).triggerOnResults(results);
        return true;
    }

    /**
     * Robolectric's AudioTrack takes no 16-bit sample arrays (write(short[]) gives 0); this one
     * takes them as their bytes. Named in robolectric.properties.
     */
    @Implements(AudioTrack.class)
    public static class ToneTrack extends ShadowAudioTrack {
        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            byte[] bytes = new byte[size * 2];
            for (int i = 0; i < size; i++) {
                bytes[2 * i] = (byte) data[offset + i];
                bytes[2 * i + 1] = (byte) (data[offset + i] >> 8);
            }
            int written = native_write_byte(bytes, 0, bytes.length, format, blocking);
            return written < 0 ? written : written / 2;
        }
    }
}
