package com.elvimex.clinic_ptt;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.Map;

import unnamed.BinaryMessenger;
import unnamed.ChannelInvoker;
import unnamed.MethodChannelHandler;
import unnamed.MethodResult;
import unnamed.StandardMethodCodec;
import unnamed.VoiceRecorder;

/**
 * The launcher activity: owns the voice recorder, serves the main and recorder method channels and
 * the event stream on the messenger the host hands to configure, and starts PttService for connect.
 */
public final class MainActivity extends Activity {
    public static final String MAIN_CHANNEL = "clinic_ptt/main";
    public static final String RECORDER_CHANNEL = "clinic_ptt/recorder";
    public static final String EVENT_CHANNEL = "clinic_ptt/events";

    public VoiceRecorder voiceRecorder;
    /** The parked connect result; while set, connect answers BUSY. */
    public MethodResult pendingResult;
    /** The connect arguments, handed to PttService as extras. */
    public Map pendingExtras;
    /** A talk link from the launching intent, not yet taken by Dart. */
    public String pendingTalkLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        voiceRecorder = new VoiceRecorder(this);
        readTalkLink(getIntent());
    }

    /** Registers the two method channels and the event channel on messenger. */
    public void configure(BinaryMessenger messenger) {
        StandardMethodCodec codec = StandardMethodCodec.INSTANCE;
        new ChannelInvoker(messenger, MAIN_CHANNEL, codec).setHandler(new MethodChannelHandler(2, this));
        new ChannelInvoker(messenger, RECORDER_CHANNEL, codec).setHandler(new MethodChannelHandler(1, voiceRecorder));
        // "listen" attaches a sink that sends each event as a success envelope; "cancel" detaches it.
        messenger.setMessageHandler(EVENT_CHANNEL, (message, reply) -> {
            String method = codec.decodeMethodCall(message).method;
            if ("listen".equals(method)) {
                PttService.eventSink = event -> messenger.send(EVENT_CHANNEL, codec.encodeSuccessEnvelope(event), null);
                reply.reply(codec.encodeSuccessEnvelope(null));
            } else if ("cancel".equals(method)) {
                PttService.eventSink = null;
                reply.reply(codec.encodeSuccessEnvelope(null));
            } else {
                reply.reply(null);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readTalkLink(intent);
    }

    /** An intent without data (the notification's) keeps a link that is still pending. */
    private void readTalkLink(Intent intent) {
        Uri data = intent.getData();
        if (data != null) {
            pendingTalkLink = data.toString();
        }
    }

    /**
     * 201 is connect's request: the microphone decides, the other permissions are optional. 202 is
     * the recorder's: a permission-only request is answered here, a start request goes on to start.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean micGranted = checkSelfPermission("android.permission.RECORD_AUDIO") == 0;
        if (requestCode == 201) {
            MethodResult result = pendingResult;
            if (result == null) {
                return;
            }
            if (micGranted) {
                startShift();
            } else {
                pendingResult = null;
                pendingExtras = null;
                result.error("PERMISSION", "마이크를 허용해야 무전을 사용할 수 있습니다. 앱 설정에서 마이크를 허용해 주세요.", null);
            }
        } else if (requestCode == 202) {
            MethodResult callback = voiceRecorder.callback;
            if (callback == null) {
                return;
            }
            if (voiceRecorder.permissionOnly) {
                voiceRecorder.callback = null;
                callback.success(micGranted);
            } else {
                voiceRecorder.start();
            }
        }
    }

    /**
     * Starts the shift: PttService gets the connect arguments as typed extras (receiveVolume a
     * float, other numbers ints; nulls skipped), then the parked result is answered.
     */
    public void startShift() {
        MethodResult result = pendingResult;
        Map extras = pendingExtras;
        pendingResult = null;
        pendingExtras = null;
        try {
            Intent intent = new Intent(this, PttService.class);
            if (extras != null) {
                for (Object item : extras.entrySet()) {
                    Map.Entry entry = (Map.Entry) item;
                    String key = String.valueOf(entry.getKey());
                    Object value = entry.getValue();
                    if (value instanceof Boolean) {
                        intent.putExtra(key, (boolean) (Boolean) value);
                    } else if (value instanceof Number && key.equals("receiveVolume")) {
                        intent.putExtra(key, ((Number) value).floatValue());
                    } else if (value instanceof Number) {
                        intent.putExtra(key, ((Number) value).intValue());
                    } else if (value != null) {
                        intent.putExtra(key, value.toString());
                    }
                }
            }
            startForegroundService(intent);
            if (result != null) {
                result.success(null);
            }
        } catch (RuntimeException e) {
            if (result != null) {
                String message = e.getMessage();
                result.error("SERVICE", message == null ? "무전 서비스를 시작하지 못했습니다." : message, null);
            }
        }
    }
}
