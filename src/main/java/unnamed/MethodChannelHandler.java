/*
 * Routes named method calls from the UI layer to Android code. Each instance serves one channel:
 * `kind` picks the behaviour and `owner` holds the object it acts on. Voice recorder calls drive a
 * VoiceRecorder's permission prompt, start, stop, discard and status, and read or write a few
 * values in the activity's own preferences. Main activity calls read and write the "ptt"
 * SharedPreferences and, only when PttService.instance is set, push the same settings into the
 * running service. Some requests are not answered here: their result object is stored in
 * VoiceRecorder.callback or MainActivity.pendingResult, and while one is stored a repeated request
 * is refused with BUSY. The class also takes key event replies and passes the handled flag to the
 * sink owned by its parent handler.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;

import com.elvimex.clinic_ptt.MainActivity;
import com.elvimex.clinic_ptt.PttService;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both the method-call and the reply interface, so one instance can act as a channel
 * handler or as a key event reply callback. Which role it plays depends only on how it was
 * constructed and which method is invoked.
 */
public final class MethodChannelHandler implements MethodCallHandler2, ReplyHandler {
    /** 2 handles the main activity channel; any other value handles the voice recorder channel. */
    public final int kind;
    /**
     * Object the calls act on. It is a VoiceRecorder for the recorder channel, a MainActivity when
     * kind is 2, and another MethodChannelHandler whose own owner is a KeyEventSink when used for
     * key event replies. A mismatched owner fails with a ClassCastException on the first call.
     */
    public final Object owner;

    /**
     * Both fields are final, so the pairing of kind and owner is fixed for the life of the
     * handler.
     */
    public MethodChannelHandler(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onKeyEventReply(Object reply) {
        // Two casts in a row: this handler's owner must be a handler, and that handler's owner
        // must be the KeyEventSink that receives the result.
        MethodChannelHandler parent = (MethodChannelHandler) this.owner;
        // Starts as not handled. A null reply, a missing "handled" key or a value org.json cannot
        // read as a boolean all leave it false.
        boolean isHandled = false;
        if (reply != null) {
            try {
                isHandled = ((JSONObject) reply).getBoolean("handled");
            } catch (JSONException e) {
                // The parse failure is only logged. Control still reaches onKeyHandled with false,
                // so the sink gets an answer for the event.
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }
        ((KeyEventSink) parent.owner).onKeyHandled(isHandled);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodResult result) {
        // Checked exceptions escaping the main activity branch, such as NameNotFoundException from
        // getPackageInfo in appInfo, are caught at the bottom and rethrown unchanged through
        // sneakyThrow. The recorder branch catches its own exceptions.
        try {
            switch (this.kind) {
                // Written above case 2, but only the value matters: kind 2 goes to the main
                // activity branch and every other value comes here.
                default: {
                    VoiceRecorder voiceRecorder = (VoiceRecorder) this.owner;
                    // Any exception in this inner switch becomes a RECORDING error carrying the
                    // exception message, or a fixed fallback text when the message is null. That
                    // includes the IllegalStateException thrown on purpose by discard and start.
                    try {
                        switch (call.method) {
                            case "discard":
                                // Discard is refused while a MediaRecorder exists. Otherwise the
                                // audio and meta files are deleted and the stored error is
                                // cleared. Delete results are ignored, so discarding when no files
                                // exist still succeeds.
                                if (voiceRecorder.recorder != null) {
                                    throw new IllegalStateException("먼저 녹음을 끝내 주세요.");
                                } else {
                                    voiceRecorder.audioFile().delete();
                                    // Removing the meta file is what unblocks the next start,
                                    // which refuses to run while this file exists.
                                    voiceRecorder.metaFile().delete();
                                    voiceRecorder.error = null;
                                    result.success(null);
                                    break;
                                }
                            // Three outcomes. BUSY if another request already holds the callback.
                            // TRUE at once if RECORD_AUDIO is granted (0 is PERMISSION_GRANTED).
                            // Otherwise the result is stored and the system prompt is shown with
                            // request code 202.
                            case "permission":
                                MethodResult existingCallback = voiceRecorder.callback;
                                try {
                                    if (existingCallback != null) {
                                        result.error("BUSY", "마이크 권한을 확인 중입니다.", null);
                                    } else if (voiceRecorder.activity.checkSelfPermission("android.permission.RECORD_AUDIO") == 0) {
                                        result.success(Boolean.TRUE);
                                    } else {
                                        // The result is stored in callback instead of being
                                        // answered. While it is set, both permission and start
                                        // answer BUSY and connect answers RECORDING.
                                        voiceRecorder.permissionOnly = true;
                                        voiceRecorder.callback = result;
                                        voiceRecorder.activity.requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, 202);
                                    }
                                } catch (Exception e) {
                                    // Reports with the same code and fallback text as the outer
                                    // catch, then leaves the switch.
                                    String message = e.getMessage();
                                    result.error("RECORDING", message == null ? "마이크를 확인해 주세요." : message, null);
                                    break;
                                }
                                break;
                            case "settings":
                                // Opens the app's system details screen through a "package:" URI
                                // built from the package name, and answers at once without waiting
                                // for the user.
                                voiceRecorder.activity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + voiceRecorder.activity.getPackageName())));
                                result.success(null);
                                break;
                            case "state":
                                // Same status value that stop returns, read without changing
                                // recorder state.
                                result.success(voiceRecorder.getStatus());
                                break;
                            case "saveUser":
                                // getPreferences(0) is the activity's own private preference file,
                                // not the "ptt" file used by the main activity branch, so the two
                                // userId entries are kept apart.
                                SharedPreferences userPrefs = voiceRecorder.activity.getPreferences(0);
                                SharedPreferences.Editor edit = userPrefs.edit();
                                Object obj = call.argument("userId");
                                // A null userId argument is passed to putString, which
                                // SharedPreferences treats as removing the key; preferences then
                                // reports an empty userId. A non-String argument fails the cast
                                // and is reported as RECORDING.
                                edit.putString("userId", (String) obj).apply();
                                result.success(null);
                                break;
                            case "preferences":
                                // Replies with a two-entry map: userId, and a nested device map
                                // holding installId, label and appVersion.
                                SharedPreferences recorderPrefs = voiceRecorder.activity.getPreferences(0);
                                KeyValue[] entries = new KeyValue[2];
                                // The installId is created once as a random UUID and saved with
                                // commit, which writes synchronously before the reply, so later
                                // calls reuse the same id.
                                String installId = recorderPrefs.getString("installId", null);
                                if (installId == null) {
                                    installId = UUID.randomUUID().toString();
                                    recorderPrefs.edit().putString("installId", installId).commit();
                                }
                                // getPackageInfo can throw NameNotFoundException, which the outer
                                // catch reports as RECORDING. A null versionName is replaced by an
                                // empty string so appVersion is never null.
                                String versionName = voiceRecorder.activity.getPackageManager().getPackageInfo(voiceRecorder.activity.getPackageName(), 0).versionName;
                                if (versionName == null) {
                                    versionName = "";
                                }
                                String storedUserId = recorderPrefs.getString("userId", "");
                                entries[0] = new KeyValue("userId", storedUserId);
                                KeyValue[] deviceEntries = new KeyValue[3];
                                deviceEntries[0] = new KeyValue("installId", installId);
                                // Manufacturer and model joined by one space.
                                deviceEntries[1] = new KeyValue("label", Build.MANUFACTURER + " " + Build.MODEL);
                                deviceEntries[2] = new KeyValue("appVersion", versionName);
                                entries[1] = new KeyValue("device", Maps.mapOf(deviceEntries));
                                result.success(Maps.mapOf(entries));
                                break;
                            case "start":
                                // Recording is refused while the radio service exists; connect
                                // makes the reverse check against the recorder.
                                if (PttService.instance != null) {
                                    result.error("PTT_ACTIVE", "먼저 무전 근무를 종료해 주세요.", null);
                                } else {
                                    MediaRecorder recorder = voiceRecorder.recorder;
                                    // Starts only when no MediaRecorder exists and no permission
                                    // request is waiting; either one answers BUSY below.
                                    if (recorder == null && voiceRecorder.callback == null) {
                                        // An existing meta file means an earlier recording is
                                        // still on disk. A new recording is refused until discard
                                        // removes it.
                                        if (voiceRecorder.metaFile().exists()) {
                                            result.error("BUSY", "전송하지 않은 녹음이 있습니다.", null);
                                            break;
                                        } else {
                                            String startUserId = (String) call.argument("userId");
                                            if (startUserId == null) {
                                                startUserId = "";
                                            }
                                            // The id is stored on the recorder before the blank
                                            // check. A blank value such as "  " is stored, and
                                            // then the IllegalStateException below is reported by
                                            // the outer catch as RECORDING.
                                            voiceRecorder.owner = startUserId;
                                            if (StringsKt.isBlank(startUserId)) {
                                                throw new IllegalStateException("로그인 후 녹음해 주세요.");
                                            }
                                            // permissionOnly is false for a start request and
                                            // true for a permission-only request. The same code
                                            // 202 is used for both, so this flag tells them apart.
                                            voiceRecorder.permissionOnly = false;
                                            // The result is stored before either branch, so
                                            // neither path answers it here. With permission
                                            // already granted, voiceRecorder.start() runs at once.
                                            voiceRecorder.callback = result;
                                            if (voiceRecorder.activity.checkSelfPermission("android.permission.RECORD_AUDIO") != 0) {
                                                // Missing permission: prompt with the shared code
                                                // 202 and leave the result stored.
                                                voiceRecorder.activity.requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, 202);
                                                break;
                                            } else {
                                                voiceRecorder.start();
                                                break;
                                            }
                                        }
                                    } else {
                                        // Reached when a recorder exists or a permission request
                                        // is pending; it uses the same text as the
                                        // unsent-recording case.
                                        result.error("BUSY", "전송하지 않은 녹음이 있습니다.", null);
                                        break;
                                    }
                                }
                                break;
                            case "stop":
                                // Stops first so the returned status reflects the state after
                                // stopping. A failure in stop is reported as RECORDING.
                                voiceRecorder.stop();
                                result.success(voiceRecorder.getStatus());
                                break;
                            default:
                                result.notImplemented();
                                break;
                        }
                        // This return is needed. default sits above case 2, so without it control
                        // would fall into the main activity branch and cast the VoiceRecorder
                        // owner to MainActivity.
                        return;
                    } catch (Exception e) {
                        String message = e.getMessage();
                        result.error("RECORDING", message == null ? "마이크를 확인해 주세요." : message, null);
                        return;
                    }
                }
                case 2: {
                    // Every call in this branch shares the "ptt" SharedPreferences file opened in
                    // private mode (0). Calls that need the service check PttService.instance and
                    // quietly do nothing, yet still succeed, when it is null.
                    MainActivity activity = (MainActivity) this.owner;
                    SharedPreferences prefs = activity.getSharedPreferences("ptt", 0);
                    String str = call.method;
                    // Dispatches on the method name's hash, then confirms with equals. A name
                    // whose hash matches but whose text differs breaks out and reaches
                    // notImplemented.
                    switch (str.hashCode()) {
                        case -1601598943:
                            if (str.equals("activateHeadsetButton")) {
                                // Re-evaluates the audio route with the flag true, only if the
                                // service runs.
                                PttService service = PttService.instance;
                                if (service != null) {
                                    service.updateAudioRoute(true);
                                }
                                result.success(null);
                                return;
                            }
                            break;
                        case -1514384547:
                            if (str.equals("selectRadioCall")) {
                                // Fallback id used both for a missing argument and for an id that
                                // is not pending.
                                String selected = "";
                                PttService service = PttService.instance;
                                if (service != null) {
                                    String callId = (String) call.argument("callId");
                                    if (callId == null) {
                                        callId = selected;
                                    }
                                    // While callPressed is set the selection is left unchanged,
                                    // but the call still answers success.
                                    if (!service.callPressed) {
                                        // An id that is not among the pending calls selects the
                                        // empty id. The call answer timer and pending call object
                                        // are cleared so nothing left over from the previous
                                        // selection is replayed.
                                        service.selectedCallId = service.pendingCalls.containsKey(callId) ? callId : selected;
                                        service.callAnswerTimer.reset();
                                        service.pendingCallObject = null;
                                        // The same callId map goes out through two channels,
                                        // sendEvent under "radio.select" and postEvent under
                                        // "radio.selection".
                                        service.sendEvent("radio.select", Collections.singletonMap("callId", service.selectedCallId));
                                        service.postEvent("radio.selection", Collections.singletonMap("callId", service.selectedCallId));
                                    }
                                }
                                result.success(null);
                                return;
                            }
                            break;
                        case -1362005349:
                            if (str.equals("setReceiveVolume")) {
                                Number value = (Number) call.argument("value");
                                // A missing value defaults to 1.0f. The value is passed through
                                // NumberUtil.clampFloat before it is saved and again when copied
                                // into the service, so the stored and live volumes match.
                                float volume = NumberUtil.clampFloat(value != null ? value.floatValue() : 1.0f);
                                prefs.edit().putFloat("receiveVolume", volume).apply();
                                PttService service = PttService.instance;
                                if (service != null) {
                                    float clamped = service.receiveVolume = NumberUtil.clampFloat(volume);
                                    // If a replay is playing, its track takes the new volume at
                                    // once.
                                    AudioQueue playback = service.replayPlayback;
                                    if (playback != null) {
                                        playback.track.setVolume(clamped);
                                    }
                                }
                                result.success(null);
                                return;
                            }
                            break;
                        case -1324645404:
                            if (str.equals("respondRadioCall")) {
                                PttService service = PttService.instance;
                                if (service != null) {
                                    // A missing callId or action becomes an empty string and a
                                    // missing version becomes 0. outcome is passed as given and
                                    // may be null.
                                    String callId = (String) call.argument("callId");
                                    if (callId == null) {
                                        callId = "";
                                    }
                                    String radioAction = (String) call.argument("action");
                                    if (radioAction == null) {
                                        radioAction = "";
                                    }
                                    Integer version = (Integer) call.argument("version");
                                    service.respondToRadio(callId, radioAction, version != null ? version.intValue() : 0, (String) call.argument("outcome"));
                                }
                                result.success(null);
                                return;
                            }
                            break;
                        case -1213463779:
                            if (str.equals("replayLast")) {
                                PttService service = PttService.instance;
                                if (service != null) {
                                    // Replays the last received audio, labelled with its last
                                    // speaker.
                                    service.startLocalReplay(service.lastReceived, service.lastSpeaker);
                                }
                                result.success(null);
                                return;
                            }
                            break;
                        case -1181357228:
                            if (str.equals("selectButtonHeadset")) {
                                String name = (String) call.argument("name");
                                // A null name is treated as empty, and a blank name skips the
                                // device search and ends in the HEADSET error.
                                String headsetName = name == null ? "" : name;
                                Object audioSystemService = activity.getSystemService("audio");
                                AudioManager am = (AudioManager) audioSystemService;
                                if (!StringsKt.isBlank(headsetName)) {
                                    // Flag 2 is GET_DEVICES_OUTPUTS, so only current output
                                    // devices are searched. A headset that is not connected cannot
                                    // be chosen.
                                    AudioDeviceInfo[] devices = am.getDevices(2);
                                    for (AudioDeviceInfo audioDeviceInfo : devices) {
                                        // The device must have a type listed in
                                        // HEADSET_DEVICE_TYPES and a product name equal to the
                                        // requested name. The first match is saved as
                                        // buttonHeadsetName, the route is refreshed, and the
                                        // headset status map is returned.
                                        if (HeadsetUtils.HEADSET_DEVICE_TYPES.contains(Integer.valueOf(audioDeviceInfo.getType()))
                                                && audioDeviceInfo.getProductName().toString().equals(headsetName)) {
                                            activity.getSharedPreferences("ptt", 0).edit().putString("buttonHeadsetName", headsetName).apply();
                                            PttService service = PttService.instance;
                                            if (service != null) {
                                                service.updateAudioRoute(true);
                                            }
                                            result.success(HeadsetUtils.buildHeadsetStatus(activity));
                                            return;
                                        }
                                    }
                                }
                                // Reached when the name is blank or no connected headset matched
                                // it.
                                result.error("HEADSET", "연결된 Bluetooth 이어셋을 먼저 확인해 주세요.", null);
                                return;
                            }
                            break;
                        case -1031246347:
                            if (str.equals("showCallVolume")) {
                                // Stream 0 is STREAM_VOICE_CALL, direction 0 is ADJUST_SAME and
                                // flag 1 is FLAG_SHOW_UI, so the call volume panel is shown
                                // without changing the level.
                                Object audioService = activity.getSystemService("audio");
                                ((AudioManager) audioService).adjustStreamVolume(0, 0, 1);
                                result.success(null);
                                return;
                            }
                            break;
                        case -1019550032:
                            if (str.equals("voiceCall")) {
                                PttService service = PttService.instance;
                                if (service != null) {
                                    // Toggles the voice call state held by the service.
                                    service.toggleVoiceCall();
                                }
                                result.success(null);
                                return;
                            }
                            break;
                        case -971381445:
                            if (str.equals("savePreferences")) {
                                // Both values are written in one apply. A missing argument puts
                                // null, which removes that key.
                                prefs.edit().putString("server", (String) call.argument("server")).putString("userId", (String) call.argument("userId")).apply();
                                result.success(null);
                                return;
                            }
                            break;
                        case -928562712:
                            if (str.equals("deviceStatus")) {
                                PttService service = PttService.instance;
                                // With the service running its full device status is returned;
                                // without it, only the headset status built from the activity.
                                result.success(service != null ? service.buildDeviceStatus() : HeadsetUtils.buildHeadsetStatus(activity));
                                return;
                            }
                            break;
                        case -819841115:
                            if (str.equals("setRadioOptions")) {
                                // Any non-map arguments, including null, are replaced by
                                // Maps.EMPTY, so each lookup below simply finds nothing. The
                                // stored preferences are written first, then the same values are
                                // copied into the service if it runs.
                                Object arguments = call.arguments;
                                Map source = arguments instanceof Map ? (Map) arguments : null;
                                if (source == null) {
                                    source = Maps.EMPTY;
                                }
                                SharedPreferences.Editor editor = prefs.edit();
                                // Each of the three flags is written only when present as a
                                // Boolean; absent or mistyped values keep their stored setting.
                                for (String key : (List<String>) CollectionUtils.listOf(new String[]{"vibration", "screenOffReceive", "speakerFallback"})) {
                                    Object flag = source.get(key);
                                    Boolean bool = flag instanceof Boolean ? (Boolean) flag : null;
                                    if (bool != null) {
                                        editor.putBoolean(key, bool.booleanValue());
                                    }
                                }
                                Object modeValue = source.get("buttonMode");
                                String requestedMode = modeValue instanceof String ? (String) modeValue : null;
                                if (requestedMode != null) {
                                    // Only gesture, toggle or hold are saved; any other string
                                    // leaves the stored mode as it was.
                                    if (!CollectionUtils.listOf(new String[]{"gesture", "toggle", "hold"}).contains(requestedMode)) {
                                        requestedMode = null;
                                    }
                                    if (requestedMode != null) {
                                        editor.putString("buttonMode", requestedMode);
                                    }
                                }
                                Object secondsValue = source.get("replySeconds");
                                Number seconds = secondsValue instanceof Number ? (Number) secondsValue : null;
                                if (seconds != null) {
                                    // Stored after NumberUtil.clampInt with bounds 0 and 15. A
                                    // non-numeric value is ignored.
                                    editor.putInt("replySeconds", NumberUtil.clampInt(seconds.intValue(), 0, 15));
                                }
                                // One apply commits every change gathered above together.
                                editor.apply();
                                PttService service = PttService.instance;
                                if (service != null) {
                                    // When the key is present, a string value becomes the service
                                    // mode and any other type sets gesture. Hold mode sets the
                                    // button tracker's pending flag, and the press gesture
                                    // recogniser is reset.
                                    if (source.containsKey("buttonMode")) {
                                        String mode = "gesture";
                                        Object modeArg = source.get("buttonMode");
                                        String modeString = modeArg instanceof String ? (String) modeArg : null;
                                        if (modeString != null) {
                                            mode = modeString;
                                        }
                                        service.buttonMode = mode;
                                        service.headsetButtonTracker.pending = mode.equals("hold");
                                        service.pressGesture.reset();
                                    }
                                    Object vibrationArg = source.get("vibration");
                                    Boolean vibrationFlag = vibrationArg instanceof Boolean ? (Boolean) vibrationArg : null;
                                    if (vibrationFlag != null) {
                                        service.vibration = vibrationFlag.booleanValue();
                                    }
                                    Object screenOffArg = source.get("screenOffReceive");
                                    Boolean screenOffFlag = screenOffArg instanceof Boolean ? (Boolean) screenOffArg : null;
                                    if (screenOffFlag != null) {
                                        service.screenOffReceive = screenOffFlag.booleanValue();
                                    }
                                    Object speakerArg = source.get("speakerFallback");
                                    Boolean speakerFlag = speakerArg instanceof Boolean ? (Boolean) speakerArg : null;
                                    if (speakerFlag != null) {
                                        service.speakerFallback = speakerFlag.booleanValue();
                                    }
                                    Object replyArg = source.get("replySeconds");
                                    Number replyCount = replyArg instanceof Number ? (Number) replyArg : null;
                                    if (replyCount != null) {
                                        // Clamped with the same 0 and 15 bounds as the stored
                                        // copy, and replyDeadline is set back to 0.
                                        service.replySeconds = NumberUtil.clampInt(replyCount.intValue(), 0, 15);
                                        service.replyDeadline = 0L;
                                    }
                                    Object remoteKeyArg = source.get("remoteKey");
                                    Number remoteKeyCode = remoteKeyArg instanceof Number ? (Number) remoteKeyArg : null;
                                    if (remoteKeyCode != null) {
                                        // remoteKey and remoteDescriptor are applied only to the
                                        // running service; nothing here saves them to preferences.
                                        service.remoteKey = remoteKeyCode.intValue();
                                    }
                                    Object descriptorArg = source.get("remoteDescriptor");
                                    String descriptor = descriptorArg instanceof String ? (String) descriptorArg : null;
                                    if (descriptor != null) {
                                        service.remoteDescriptor = descriptor;
                                    }
                                    // Runs after every field has been updated, so both
                                    // notifications see the full new set of options.
                                    service.notifyAudioAvailable();
                                    service.updateMediaSession();
                                }
                                result.success(null);
                                return;
                            }
                            break;
                        case -794273169:
                            if (str.equals("appInfo")) {
                                PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                                // build is the long version code written as a decimal string;
                                // deviceName uses the same manufacturer and model join as the
                                // recorder's label.
                                result.success(Maps.mapOf(new KeyValue[]{new KeyValue("version", packageInfo.versionName), new KeyValue("build", String.valueOf(packageInfo.getLongVersionCode())), new KeyValue("deviceName", Build.MANUFACTURER + " " + Build.MODEL)}));
                                return;
                            }
                            break;
                        case -525980736:
                            if (str.equals("setHeadset")) {
                                Boolean enabledArg = (Boolean) call.argument("enabled");
                                // A missing enabled flag defaults to true and a missing hold flag
                                // to false. Both are saved before the service is touched.
                                boolean enabled = enabledArg == null ? true : enabledArg.booleanValue();
                                Boolean holdArg = (Boolean) call.argument("hold");
                                boolean hold = holdArg == null ? false : holdArg.booleanValue();
                                prefs.edit().putBoolean("headsetEnabled", enabled).putBoolean("headsetHold", hold).apply();
                                PttService service = PttService.instance;
                                if (service != null) {
                                    // A floor held through the hardware button is released with
                                    // force before the headset settings change.
                                    if (service.requestHardwareHeld) {
                                        service.releaseFloor(true);
                                    }
                                    service.headsetEnabled = enabled;
                                    // Shares the tracker flag that setRadioOptions sets for hold
                                    // mode, so the later of the two calls decides its value.
                                    service.headsetButtonTracker.pending = hold;
                                    service.updateMediaSession();
                                    // Called after the media session update, with the flag false,
                                    // unlike activateHeadsetButton.
                                    service.updateAudioRoute(false);
                                }
                                result.success(null);
                                return;
                            }
                            break;
                        case -297373782:
                            if (str.equals("learnRemote")) {
                                // Opens a 30000 ms (30 s) window measured on elapsedRealtime,
                                // which keeps counting through sleep. The window is stored in
                                // HeadsetButtonHandler.suppressUntilMs.
                                HeadsetButtonHandler.suppressUntilMs = SystemClock.elapsedRealtime() + 30000L;
                                // Posts a headset.button event carrying an instruction message to
                                // the main thread handler. diagnosticMode with enabled not TRUE
                                // sets the window back to 0.
                                HeadsetButtonHandler.mainHandler.post(new HeadsetEvent(Collections.singletonMap("message", "30초 안에 리모컨 버튼을 한 번 누르세요. 등록 입력은 송신하지 않습니다."), "headset.button", 1));
                                result.success(null);
                                return;
                            }
                            break;
                        case -231027433:
                            if (str.equals("stopMicTest")) {
                                PttService service = PttService.instance;
                                if (service != null) {
                                    AudioProbe audioProbe = service.micProbe;
                                    // Stops the service's mic probe; nothing happens without a
                                    // running service.
                                    audioProbe.stop();
                                }
                                result.success(null);
                                return;
                            }
                            break;
                        case 29045782:
                            if (str.equals("installId")) {
                                // Kept in the "ptt" file and saved with apply. The recorder
                                // channel keeps a separate installId in the activity's own
                                // preferences.
                                String id = prefs.getString("installId", null);
                                if (id == null) {
                                    id = UUID.randomUUID().toString();
                                    prefs.edit().putString("installId", id).apply();
                                }
                                result.success(id);
                                return;
                            }
                            break;
                        case 106931267:
                            if (str.equals("press")) {
                                PttService service = PttService.instance;
                                if (service != null) {
                                    String pressTarget = (String) call.argument("target");
                                    if (pressTarget == null) {
                                        // A missing target defaults to "ALL" and a missing
                                        // requestId to a fresh random UUID. The value 28 is passed
                                        // through to requestFloorDefault unchanged.
                                        pressTarget = "ALL";
                                    }
                                    String requestId = (String) call.argument("requestId");
                                    if (requestId == null) {
                                        requestId = UUID.randomUUID().toString();
                                    }
                                    PttService.requestFloorDefault(service, pressTarget, requestId, 28);
                                }
                                result.success(null);
                                return;
                            }
                            break;
                        case 273706827:
                            if (str.equals("saveRadioProfile")) {
                                String userId = (String) call.argument("userId");
                                if (userId == null) {
                                    userId = "";
                                }
                                // Keys carry the user id as a suffix, so user u1 gets
                                // "radioGroup:u1", "callsign:u1" and "chineseInterpreter:u1". A
                                // null id gives keys ending in a bare colon. The interpreter flag
                                // is true only for exactly Boolean.TRUE.
                                prefs.edit().putString("radioGroup:" + userId, (String) call.argument("group")).putString("callsign:" + userId, (String) call.argument("callsign")).putBoolean("chineseInterpreter:" + userId, Objects.equals(call.argument("chineseInterpreter"), Boolean.TRUE)).apply();
                                result.success(null);
                                return;
                            }
                            break;
                        case 284874180:
                            if (str.equals("snapshot")) {
                                PttService service = PttService.instance;
                                if (service != null) {
                                    // Asks the service to publish its current state; the reply
                                    // itself carries no data.
                                    service.publishState();
                                }
                                result.success(null);
                                return;
                            }
                            break;
                        case 530405532:
                            if (str.equals("disconnect")) {
                                PttService service = PttService.instance;
                                if (service != null) {
                                    // Stops the service; the reply does not wait for the service
                                    // to end.
                                    service.stopSelf();
                                }
                                result.success(null);
                                return;
                            }
                            break;
                        case 600492179:
                            if (str.equals("setTarget")) {
                                PttService service = PttService.instance;
                                if (service != null) {
                                    String newTarget = (String) call.argument("target");
                                    if (newTarget == null) {
                                        // A missing target defaults to "ALL", the same default
                                        // press uses.
                                        newTarget = "ALL";
                                    }
                                    service.setTarget(newTarget);
                                }
                                result.success(null);
                                return;
                            }
                            break;
                        case 667550773:
                            if (str.equals("openExternal")) {
                                String url = (String) call.argument("url");
                                if (url == null) {
                                    url = "";
                                }
                                Uri uri = Uri.parse(url);
                                // Only https, or plain http to the local machine, may be opened externally.
                                if (Objects.equals(uri.getScheme(), "https") || (Objects.equals(uri.getScheme(), "http") && CollectionUtils.listOf(new String[]{"localhost", "127.0.0.1"}).contains(uri.getHost()))) {
                                    activity.startActivity(new Intent("android.intent.action.VIEW", uri));
                                    result.success(null);
                                    return;
                                } else {
                                    result.error("URL", "안전한 연결 주소가 아닙니다.", null);
                                    return;
                                }
                            }
                            break;
                        case 679056013:
                            if (str.equals("saveTalkSession")) {
                                // Hands the token, possibly null, to TalkLinkStore.save.
                                // loadTalkSession below reads the "ptt-link" file and decrypts it.
                                TalkLinkStore.save(activity, (String) call.argument("token"));
                                result.success(null);
                                return;
                            }
                            break;
                        case 919299255:
                            if (str.equals("startMicTest")) {
                                PttService service = PttService.instance;
                                if (service != null) {
                                    // Starts a mic test in the running service; stopMicTest and
                                    // replayProbe act on what it records.
                                    service.startMicTest();
                                }
                                result.success(null);
                                return;
                            }
                            break;
                        case 951351530:
                            if (str.equals("connect")) {
                                VoiceRecorder voiceRecorder = activity.voiceRecorder;
                                // Refused while the recorder holds a MediaRecorder or a pending
                                // permission result. start checks the reverse, so recording and
                                // radio service never start over each other here.
                                if (voiceRecorder.recorder != null || voiceRecorder.callback != null) {
                                    result.error("RECORDING", "음성기록을 마친 뒤 근무를 시작해 주세요.", null);
                                    return;
                                } else if (activity.pendingResult != null) {
                                    result.error("BUSY", "권한 확인 중입니다.", null);
                                    return;
                                } else {
                                    Object extras = call.arguments;
                                    // Non-map arguments are kept as null. The result is stored on
                                    // the activity and is not answered in this method on either
                                    // path below.
                                    activity.pendingExtras = extras instanceof Map ? (Map) extras : null;
                                    activity.pendingResult = result;
                                    // RECORD_AUDIO comes from the list, BLUETOOTH_CONNECT is
                                    // always added, and POST_NOTIFICATIONS only from API 33.
                                    PermissionList basePermissions = new PermissionList(new String[]{"android.permission.RECORD_AUDIO"}, true);
                                    ArrayList needed = new ArrayList(basePermissions);
                                    needed.add("android.permission.BLUETOOTH_CONNECT");
                                    if (Build.VERSION.SDK_INT >= 33) {
                                        needed.add("android.permission.POST_NOTIFICATIONS");
                                    }
                                    ArrayList missing = new ArrayList();
                                    for (Object permission : needed) {
                                        // Only permissions not yet granted (not 0) are collected.
                                        if (activity.checkSelfPermission((String) permission) != 0) {
                                            missing.add(permission);
                                        }
                                    }
                                    if (!missing.isEmpty()) {
                                        // Prompts under code 201, distinct from the recorder's
                                        // 202, so the two permission flows are not confused.
                                        activity.requestPermissions((String[]) missing.toArray(new String[0]), 201);
                                        return;
                                    } else {
                                        // Everything is already granted, so the shift starts at
                                        // once with the result still stored.
                                        activity.startShift();
                                        return;
                                    }
                                }
                            }
                            break;
                        case 1041524745:
                            if (str.equals("replayProbe")) {
                                PttService service = PttService.instance;
                                if (service != null) {
                                    // Replays the mic test recording under a fixed speaker label.
                                    service.startLocalReplay(service.probeRecording, "마이크 테스트");
                                }
                                result.success(null);
                                return;
                            }
                            break;
                        case 1090594823:
                            if (str.equals("release")) {
                                PttService service = PttService.instance;
                                if (service != null) {
                                    // force is true only for exactly Boolean.TRUE; a missing or
                                    // non-boolean value releases without force.
                                    service.releaseFloor(Objects.equals(call.argument("force"), Boolean.TRUE));
                                }
                                result.success(null);
                                return;
                            }
                            break;
                        case 1327261553:
                            if (str.equals("backgroundSettings")) {
                                Object powerService = activity.getSystemService("power");
                                // The map holds two flags, and only batteryUnrestricted decides
                                // which screen is opened.
                                Map status = Maps.mapOf(new KeyValue[]{new KeyValue("batteryUnrestricted", Boolean.valueOf(((PowerManager) powerService).isIgnoringBatteryOptimizations(activity.getPackageName()))), new KeyValue("backgroundRestricted", Boolean.valueOf(((ActivityManager) activity.getSystemService("activity")).isBackgroundRestricted()))});
                                Uri packageUri = Uri.parse("package:" + activity.getPackageName());
                                // If battery optimisation is already ignored, the app details
                                // screen is opened; otherwise the system request to ignore
                                // optimisations.
                                String action = Objects.equals(status.get("batteryUnrestricted"), Boolean.TRUE) ? "android.settings.APPLICATION_DETAILS_SETTINGS" : "android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS";
                                try {
                                    // If the chosen screen cannot be started, the app details
                                    // screen is opened instead. That second start has no guard, so
                                    // a failure there propagates through sneakyThrow.
                                    activity.startActivity(new Intent(action, packageUri));
                                    result.success(null);
                                    return;
                                } catch (Exception e) {
                                    activity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", packageUri));
                                    result.success(null);
                                    return;
                                }
                            }
                            break;
                        case 1503567156:
                            if (str.equals("loadRadioProfile")) {
                                String userId2 = (String) call.argument("userId");
                                if (userId2 == null) {
                                    userId2 = "";
                                }
                                // Reads the same user-suffixed keys saveRadioProfile writes. group
                                // and callsign are null when never saved, and the interpreter flag
                                // defaults to false.
                                result.success(Maps.mapOf(new KeyValue[]{new KeyValue("group", prefs.getString("radioGroup:" + userId2, null)), new KeyValue("callsign", prefs.getString("callsign:" + userId2, null)), new KeyValue("chineseInterpreter", Boolean.valueOf(prefs.getBoolean("chineseInterpreter:" + userId2, false)))}));
                                return;
                            }
                            break;
                        case 1615545453:
                            if (str.equals("takeTalkLink")) {
                                // Take-once: the pending link is cleared, so a second call answers
                                // null. When a link was present, the activity intent's data is
                                // cleared as well.
                                String link = activity.pendingTalkLink;
                                activity.pendingTalkLink = null;
                                if (link != null) {
                                    activity.getIntent().setData((Uri) null);
                                }
                                result.success(link);
                                return;
                            }
                            break;
                        case 1738712066:
                            if (str.equals("setReceiveBoost")) {
                                Boolean booleanValue = (Boolean) call.argument("enabled");
                                // A missing flag defaults to true, matching the receiveBoost
                                // default that preferences reports.
                                boolean enabled2 = booleanValue == null ? true : booleanValue.booleanValue();
                                prefs.edit().putBoolean("receiveBoost", enabled2).apply();
                                PttService service = PttService.instance;
                                if (service != null) {
                                    service.receiveBoost = enabled2;
                                }
                                result.success(null);
                                return;
                            }
                            break;
                        case 1965654916:
                            if (str.equals("loadTalkSession")) {
                                // Reads the token from the separate "ptt-link" file. Absent, it
                                // answers null without decrypting.
                                SharedPreferences linkPrefs = activity.getSharedPreferences("ptt-link", 0);
                                String encoded = linkPrefs.getString("token", null);
                                String session = null;
                                if (encoded != null) {
                                    try {
                                        // Stored value is a 12-byte GCM IV followed by the ciphertext.
                                        byte[] bytes = Base64.decode(encoded, 2);
                                        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                                        SecretKey loadKey = TalkLinkStore.loadKey();
                                        byte[] iv = ByteArrayUtil.copyOfRange(bytes, 0, 12);
                                        // Mode 2 is DECRYPT_MODE with a 128-bit authentication
                                        // tag, so altered data fails in doFinal.
                                        cipher.init(2, loadKey, new GCMParameterSpec(128, iv));
                                        byte[] decrypted = cipher.doFinal(ByteArrayUtil.copyOfRange(bytes, 12, bytes.length));
                                        Charset charset = CharsetHolder.CHARSET;
                                        session = new String(decrypted, charset);
                                    } catch (Exception e) {
                                        // Any failure, such as bad Base64, an unavailable key or a
                                        // tag mismatch, erases the stored token. The call then
                                        // answers null, so the next load finds nothing.
                                        TalkLinkStore.save(activity, null);
                                    }
                                }
                                result.success(session);
                                return;
                            }
                            break;
                        case 1989861112:
                            if (str.equals("preferences")) {
                                // Eleven entries, each falling back to the default the setters
                                // above imply.
                                KeyValue[] entries = new KeyValue[11];
                                String server = prefs.getString("server", null);
                                entries[0] = new KeyValue("server", server);
                                String savedUserId = prefs.getString("userId", null);
                                entries[1] = new KeyValue("userId", savedUserId);
                                Boolean receiveBoost = Boolean.valueOf(prefs.getBoolean("receiveBoost", true));
                                entries[2] = new KeyValue("receiveBoost", receiveBoost);
                                // The float is widened to Double before it is put in the map.
                                Double receiveVolume = Double.valueOf(prefs.getFloat("receiveVolume", 1.0f));
                                entries[3] = new KeyValue("receiveVolume", receiveVolume);
                                Boolean headsetEnabled = Boolean.valueOf(prefs.getBoolean("headsetEnabled", true));
                                entries[4] = new KeyValue("headsetEnabled", headsetEnabled);
                                Boolean headsetHold = Boolean.valueOf(prefs.getBoolean("headsetHold", false));
                                entries[5] = new KeyValue("headsetHold", headsetHold);
                                String buttonMode = prefs.getString("buttonMode", "gesture");
                                entries[6] = new KeyValue("buttonMode", buttonMode);
                                Boolean vibration = Boolean.valueOf(prefs.getBoolean("vibration", true));
                                entries[7] = new KeyValue("vibration", vibration);
                                Boolean screenOffReceive = Boolean.valueOf(prefs.getBoolean("screenOffReceive", true));
                                entries[8] = new KeyValue("screenOffReceive", screenOffReceive);
                                Boolean speakerFallback = Boolean.valueOf(prefs.getBoolean("speakerFallback", true));
                                entries[9] = new KeyValue("speakerFallback", speakerFallback);
                                // Eight seconds when never set; setRadioOptions keeps saved values
                                // within 0 to 15.
                                Integer replySeconds = Integer.valueOf(prefs.getInt("replySeconds", 8));
                                entries[10] = new KeyValue("replySeconds", replySeconds);
                                result.success(Maps.mapOf(entries));
                                return;
                            }
                            break;
                        case 2002343153:
                            if (str.equals("bluetoothSettings")) {
                                // Opens the system Bluetooth settings and answers at once.
                                activity.startActivity(new Intent("android.settings.BLUETOOTH_SETTINGS"));
                                result.success(null);
                                return;
                            }
                            break;
                        case 2100125162:
                            if (str.equals("diagnosticMode")) {
                                // Turning diagnostics off also ends any remote-learning window
                                // that learnRemote opened.
                                if (!Objects.equals(call.argument("enabled"), Boolean.TRUE)) {
                                    HeadsetButtonHandler.suppressUntilMs = 0L;
                                }
                                PttService service = PttService.instance;
                                if (service != null) {
                                    // Only exactly Boolean.TRUE requests diagnostics, and a
                                    // missing argument turns them off.
                                    service.diagnosticRequested = Objects.equals(call.argument("enabled"), Boolean.TRUE);
                                    // Diagnostic behaviour is active only while it is requested
                                    // and allowed.
                                    service.onDiagnosticChanged(service.diagnosticRequested && service.diagnosticAllowed);
                                }
                                result.success(null);
                                return;
                            }
                            break;
                    }
                    // Reached when no name matched, including a hash that matched but whose equals
                    // check failed.
                    result.notImplemented();
                    return;
                }
            }
        } catch (Throwable thrown) {
            // Rethrows the caught throwable itself; checked ones are not wrapped.
            throw sneakyThrow(thrown);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown unchanged.
        // The RuntimeException return type is never produced; it only lets the caller write throw.
        throw (T) thrown;
    }
}
