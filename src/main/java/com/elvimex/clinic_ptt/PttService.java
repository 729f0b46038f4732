/*
 * Runs a foreground push-to-talk service. It keeps a websocket to a server, turns headset,
 * media-key and paired-remote presses into floor requests, and plays received or locally recorded
 * audio through a headset or the phone speaker. onStartCommand reads the session options from the
 * intent, resets all talk, call and replay state, takes a wake lock and opens the socket.
 * onConnectionLost then either schedules a reconnect with stepped delays or stops the service.
 * Presses enter through onKeyEvent or handleMediaControl and end in dispatchTalkAction,
 * handleAction, requestFloor or releaseFloor, which share the requesting, requestHardwareHeld,
 * sessionId and requestId fields. onCreate must run before most other methods, because it builds
 * the audio manager, recognizer, probe and cue that they dereference.
 */
package com.elvimex.clinic_ptt;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFocusRequest;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.ToneGenerator;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;

import org.json.JSONObject;

import unnamed.AudioDeviceListener;
import unnamed.AudioFocusListener;
import unnamed.AudioProbe;
import unnamed.AudioQueue;
import unnamed.AudioRouteHelper;
import unnamed.BroadcastHandler;
import unnamed.ClickGate;
import unnamed.ConsultCategories;
import unnamed.DelayedStartTask;
import unnamed.DispatchRunnable;
import unnamed.EventSink;
import unnamed.GesturePressTimer;
import unnamed.HandlerWrapper;
import unnamed.HeadsetButtonHandler;
import unnamed.HeadsetEvent;
import unnamed.HeadsetUtils;
import unnamed.KeyPress;
import unnamed.KeyDownTracker;
import unnamed.KeyEventSink;
import unnamed.KeyFilter;
import unnamed.KeyPressState;
import unnamed.MediaButtonCallback;
import unnamed.Http1Codec;
import unnamed.MediaKeyAction;
import unnamed.NetworkStateCallback;
import unnamed.PeriodicTask;
import unnamed.PlayStartAction;
import unnamed.AudioWriter;
import unnamed.PressSink;
import unnamed.PressTimer;
import unnamed.PttServiceAction;
import unnamed.PttServiceTask;
import unnamed.DeviceMatcher;
import unnamed.RetryBackoff;
import unnamed.ServiceHook;
import unnamed.PlayFunctionRef;
import unnamed.TalkAction;
import unnamed.VoiceRecognizer;
import unnamed.NumberUtil;
import unnamed.EmptyLists;
import unnamed.Threads;
import unnamed.KeyValue;
import unnamed.CollectionUtils;
import unnamed.ThrowHelpers;
import unnamed.Maps;
import unnamed.StringsKt;

public final class PttService extends Service {
    /**
     * Static handle to the running service. onCreate sets it and onDestroy clears it, so it is
     * null whenever no service instance is alive.
     */
    public static PttService instance;
    public static EventSink eventSink;
    /**
     * Set only by onDestroy. Once true, updateMediaSession stops posting the notification,
     * updateAudioRoute stops looking for a headset, and connectSocket and onConnectionLost no
     * longer reconnect.
     */
    public boolean shutdownDone;
    /**
     * The call JSON captured on the first down of a call-answer press. It is looked up once from
     * pendingCalls by selectedCallId and kept until resetVoiceCall or clearPendingCalls drops it.
     */
    public JSONObject pendingCallObject;
    public String disconnectMessage;
    /**
     * True between a call-answer down and its up. The up is therefore still routed to
     * callAnswerTimer even if pendingCalls became empty while the button was down.
     */
    public boolean callPressed;
    public boolean connected;
    /**
     * connectStartedAt, transmitStartedAt and talkStartedAt are SystemClock.elapsedRealtime()
     * values in milliseconds, so they keep counting while the device sleeps and are not affected
     * by wall-clock changes.
     */
    public long connectStartedAt;
    public long transmitStartedAt;
    public long talkStartedAt;
    public boolean chineseInterpreter;
    public long lastPacketAt;
    public long lastStatusPublishedAt;
    public long lastHeartbeatAt;
    public boolean diagnosticMode;
    /**
     * elapsedRealtime in milliseconds until which a request with the reply flag goes to
     * replyTarget. Zero means there is no reply window, and setTarget, toggleVoiceCall,
     * onStartCommand and onDestroy all reset it to zero.
     */
    public long replyDeadline;
    /**
     * While true, any key down that reaches the call and hold handling in onKeyEvent releases the
     * floor instead of starting something. ReplayKey ordinal 4 in dispatchTalkAction also
     * releases. resetTalkState clears it.
     */
    public boolean hardwareHeld;
    /**
     * Set after a down has released a hardware hold, so the matching up is swallowed instead of
     * acting as a new press. Instant-talk keys skip this check.
     */
    public boolean ignoreRelease;
    public boolean silenceAutoStop;
    public ConnectivityManager connectivityManager;
    /**
     * Becomes true when a button down is seen with the screen off. It is reported inside the
     * device status and reset when the connected headset name changes or a new session starts.
     */
    public boolean backgroundButtonVerified;
    public VoiceRecognizer voiceCallRecognizer;
    public AudioProbe micProbe;
    public long lastAudioAt;
    /**
     * Handed between threads, so resetTalkState first swaps in null and only then stops the old
     * recorder. A second reset therefore finds null and does not stop it twice.
     */
    public volatile AudioRecord audioRecord;
    /**
     * True only after onStartCommand received a URL and token. STOP, onDestroy and a close that is
     * not retried set it back to false, which turns connectSocket into a no-op.
     */
    public boolean reconnectAllowed;
    public volatile boolean transmitting;
    /**
     * elapsedRealtime at which the pending reconnect is due. onConnectionLost sets it to now plus
     * the backoff delay, and connectSocket and onDestroy set it back to zero.
     */
    public long reconnectDeadline;
    public boolean reconnecting;
    /**
     * The active output queue, used both for live receive (replay false) and for local replay
     * (replay true). Null means nothing plays, and requestFloor, startMicTest and toggleVoiceCall
     * refuse to start while it is non-null.
     */
    public AudioQueue replayPlayback;
    /**
     * True from a successful requestFloor until resetTalkState. transmitting is a separate flag,
     * so publishState can show "preparing" while requesting is true and transmitting is still
     * false.
     */
    public boolean requesting;
    public boolean diagnosticRequested;
    /**
     * Records whether the current request was started as a hardware hold. releaseFloor(false) does
     * nothing while this is true, so only a forced release ends such a request.
     */
    public boolean requestHardwareHeld;
    public volatile WebSocket socketConnection;
    public boolean shiftActive;
    public AudioManager audio;
    public boolean speakerOnly;
    public PowerManager.WakeLock wakeLock;
    public boolean testMode;
    /**
     * The audio focus request granted in selectCommunicationDevice. Non-null means focus is held,
     * which lets selectCommunicationDevice skip a second request. abandonAudioFocus gives it up
     * and clears it.
     */
    public AudioFocusRequest manualFocus;
    public boolean instant;
    public MediaSession mediaSession;
    /**
     * Read through its sink field: null means the cue is idle. updateMediaSession shows the paused
     * state in that case, and updateAudioRoute only starts the cue when it is idle.
     */
    public Http1Codec mediaButtonCue;
    public final Handler mainHandler;
    public final HandlerWrapper mainHandlerWrapper;
    /**
     * resetTalkState bumps generation, clears active and calls onStop. onStop is bound in the
     * constructor to mainHandlerWrapper.stop().
     */
    public final ClickGate clickGate;
    /**
     * attempts indexes the reconnect delay table in onConnectionLost and stays within 0 to 4.
     * onStartCommand resets it to 0 for each new session.
     */
    public final RetryBackoff retryBackoff;
    public final AudioRouteHelper audioRouteHelper;
    public String lastHeadsetName;
    public final NetworkStateCallback networkCallback;
    public String socketUrl;
    public String socketToken;
    public boolean diagnosticAllowed;
    /**
     * One shared client for the websocket. It has an 8 second connect timeout, a 10 second ping
     * interval and a custom DNS hook. onDestroy shuts down its dispatcher executor.
     */
    public final OkHttpClient httpClient;
    /**
     * value holds the connected headset's product name, or "" when there is none. pending marks
     * that the media-button cue should be started on the next updateAudioRoute pass.
     */
    public final KeyEventSink routeLabelHolder;
    /**
     * value holds the last (MediaKeyAction, eventTime) down, which is used to drop duplicate
     * downs. pending holds the "headsetHold" extra, which switches TOGGLE and PLAY keys into
     * hold-to-talk.
     */
    public final KeyEventSink headsetButtonTracker;
    /**
     * Insertion-ordered map from call id to call JSON. Only the entry under selectedCallId can be
     * answered by a button, and clearPendingCalls empties it when the connection is lost or
     * restarted.
     */
    public final LinkedHashMap pendingCalls;
    public String selectedCallId;
    /**
     * callAnswerTimer counts short presses to answer a pending call, and pressGesture tells taps,
     * double taps and holds apart in gesture mode. Both report through PressSink callbacks on this
     * service.
     */
    public final PressTimer callAnswerTimer;
    public final GesturePressTimer pressGesture;
    /**
     * "gesture" by default. When the intent gives no buttonMode, onStartCommand derives "hold" or
     * "gesture" from the headsetHold extra. Only the value "gesture" is tested anywhere.
     */
    public String buttonMode;
    public String radioGroup;
    public String callsign;
    public boolean vibration;
    public boolean screenOffReceive;
    public boolean speakerFallback;
    public boolean screenInteractive;
    /**
     * Length of the reply window in seconds. onStartCommand clamps it to 0 to 15, so an extra of
     * 20 becomes 15.
     */
    public int replySeconds;
    public String replyTarget;
    public String replyName;
    public String activeTarget;
    /**
     * Key code of the saved remote button, where -1 means none is saved. onKeyEvent reloads it and
     * remoteDescriptor from the "ptt" preferences on every key event, so a newly saved remote
     * applies immediately.
     */
    public int remoteKey;
    public String remoteDescriptor;
    /**
     * Holds the KeyPressState of the last remote down, used to measure hold time. It is cleared
     * when a key is handled by HeadsetButtonHandler, when the device status snapshot changes and
     * when diagnostic mode changes.
     */
    public final ServiceHook remoteHoldState;
    /**
     * Remembers the last instant-talk down as a KeyPress, so each physical press acts only once.
     */
    public final KeyDownTracker instantKeyDown;
    /**
     * Shared rate limit for headset presses. handleMediaControl and the instant-talk path in
     * onKeyEvent both pass elapsedRealtime to allow().
     */
    public final ServiceHook headsetDebounce;
    /**
     * Audio from the last received transmission. A non-empty list enables "canReplay" and feeds
     * startLocalReplay. probeRecording plays the same role for the microphone test.
     */
    public List lastReceived;
    public String lastSpeaker;
    public List probeRecording;
    public String speaker;
    public String receivingTarget;
    public String lastStatusJson;
    /**
     * Volatile because sendEvent and releaseFloor read it alongside socket callbacks. An empty
     * string means no server session, and onMediaPrepareFailed compares against it to ignore stale
     * failures.
     */
    public volatile String sessionId;
    public String requestId;
    public String target;
    public boolean headsetEnabled;
    public String headsetLastEvent;
    public volatile boolean receiveBoost;
    public float receiveVolume;
    /**
     * Holds 20 seconds. The notification text shows "max 20 seconds" as a fixed string, so
     * changing this value does not change that text.
     */
    public long maxTalkMs;
    public final BroadcastHandler headsetReceiver;
    public final BroadcastHandler screenReceiver;
    public final AudioDeviceListener audioDeviceCallback;
    public final AudioFocusListener audioFocusListener;
    /**
     * Polling task. onStartCommand removes it before posting it, so only one copy is queued per
     * session, and onDestroy removes it.
     */
    public final PeriodicTask pollRunnable;

    public PttService() {
        // Field initializers run in this order, so mainHandlerWrapper must exist before the stop
        // reference below binds to it.
        mainHandler = new Handler(Looper.getMainLooper());
        mainHandlerWrapper = new HandlerWrapper(mainHandler);
        PttServiceTask startTask = new PttServiceTask(1, this);
        // Function reference to mainHandlerWrapper.stop(), so ClickGate.onStop.invoke() in
        // resetTalkState stops whatever that wrapper runs.
        PlayFunctionRef stopReference = new PlayFunctionRef(0, mainHandlerWrapper, HandlerWrapper.class, "stop", "stop()V", 0, 0);
        this.clickGate = new ClickGate(startTask, stopReference);
        this.retryBackoff = new RetryBackoff(0, 0);
        this.audioRouteHelper = new AudioRouteHelper();
        lastHeadsetName = "";
        networkCallback = new NetworkStateCallback(this);
        socketUrl = "";
        this.socketToken = "";
        diagnosticAllowed = true;
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // The client resolves hosts through ServiceHook(2) rather than the default resolver. It
        // pings every 10 seconds, so a dead link surfaces as a socket failure instead of hanging.
        clientBuilder.dns(new ServiceHook(2));
        clientBuilder.connectTimeout(8L, TimeUnit.SECONDS);
        clientBuilder.pingInterval(10L, TimeUnit.SECONDS);
        httpClient = clientBuilder.build();
        KeyEventSink routeLabel = new KeyEventSink();
        routeLabel.value = "";
        routeLabelHolder = routeLabel;
        headsetButtonTracker = new KeyEventSink();
        pendingCalls = new LinkedHashMap<>();
        selectedCallId = "";
        callAnswerTimer = new PressTimer(new PressSink(1, this));
        pressGesture = new GesturePressTimer(new PressSink(2, this));
        buttonMode = "gesture";
        radioGroup = "DESK";
        callsign = "";
        vibration = true;
        screenOffReceive = true;
        speakerFallback = true;
        screenInteractive = true;
        replySeconds = 8;
        replyTarget = "";
        replyName = "";
        activeTarget = "";
        // -1 matches no Android key code, so until a remote is saved no key is treated as the
        // remote.
        remoteKey = -1;
        remoteDescriptor = "";
        remoteHoldState = new ServiceHook(29, false);
        instantKeyDown = new KeyDownTracker(0);
        headsetDebounce = new ServiceHook(12, false);
        lastReceived = EmptyLists.INSTANCE;
        lastSpeaker = "";
        probeRecording = EmptyLists.INSTANCE;
        speaker = "";
        receivingTarget = "";
        lastStatusJson = "";
        sessionId = "";
        requestId = "";
        target = "ALL";
        headsetEnabled = true;
        // Initial headset status text, meaning that no button input has been seen yet.
        // publishState reports it under "headsetLastEvent".
        headsetLastEvent = "아직 버튼 입력이 없습니다.";
        receiveBoost = true;
        receiveVolume = 1.0F;
        maxTalkMs = 20000L;
        headsetReceiver = new BroadcastHandler(this, 0);
        screenReceiver = new BroadcastHandler(this, 1);
        audioDeviceCallback = new AudioDeviceListener(this);
        audioFocusListener = new AudioFocusListener(this);
        pollRunnable = new PeriodicTask(0, this);
    }

    /**
     * Usage 2 is USAGE_VOICE_COMMUNICATION and content type 1 is CONTENT_TYPE_SPEECH. The playback
     * track, the focus request and the media session all use these same attributes, which keeps
     * them on one voice route. Each call builds a new object.
     */
    public static AudioAttributes voiceAttributes() {
        return new AudioAttributes.Builder().setUsage(2).setContentType(1).build();
    }

    /**
     * With a headset connected, presses toggle START and STOP only on shift or in diagnostic mode,
     * with a headset route, and when headsetDebounce allows it. In diagnostic mode the press is
     * only reported.
     */
    public static final void handleMediaControl(PttService service) {
        LinkedHashMap calls = service.pendingCalls;
        if (HeadsetUtils.findHeadsetDevice(service) != null) {
            if ((service.shiftActive || service.diagnosticMode) && service.headsetEnabled && service.hasHeadsetRoute()
                    && service.headsetDebounce.allow(SystemClock.elapsedRealtime())) {
                service.headsetLastEvent = "이어셋 멀티버튼 입력 확인 · 한 번 말하기";
                KeyValue[] pairs = new KeyValue[2];
                pairs[0] = new KeyValue("message", "이어셋 멀티버튼 입력 확인 · 한 번 말하기");
                pairs[1] = new KeyValue("verified", Boolean.TRUE);
                service.postEvent("headset.button", Maps.mapOf(pairs));
                if (!service.screenInteractive && !service.diagnosticMode) {
                    service.backgroundButtonVerified = true;
                    service.publishDeviceStatus(true);
                }
                if (!service.diagnosticMode) {
                    service.handleAction(service.requesting ? TalkAction.STOP : TalkAction.START);
                }
            }
            return;
        }
        // Without a headset, a media-control press first serves pending calls. It answers the
        // selected call with "RECEIVED" and that call's version number, or asks the user to pick a
        // call in the app when none is selected.
        if (!service.diagnosticMode && !calls.isEmpty()) {
            JSONObject call = (JSONObject) calls.get(service.selectedCallId);
            if (call != null) {
                service.respondToRadio(call.optString("id"), "RECEIVED", call.optInt("version"), null);
                return;
            }
            service.postEvent("notice", Collections.singletonMap("message", "앱에서 처리할 호출을 선택하세요."));
            return;
        }
        // With no headset and no pending calls, the press is only logged together with the screen
        // state. It then becomes REPLAY in gesture mode or TOGGLE in any other mode.
        service.headsetLastEvent = "미디어 제어 입력 · ".concat(service.screenInteractive ? "화면 켜짐" : "화면 꺼짐");
        service.postEvent("headset.button", Collections.singletonMap("message", service.headsetLastEvent));
        service.dispatchTalkAction(Intrinsics.areEqual(service.buttonMode, "gesture") ? TalkAction.REPLAY : TalkAction.TOGGLE);
    }

    /**
     * Acts only if the failure belongs to the current session and a request is still open. A
     * failure arriving after the session changed or the floor was released is ignored. It tells
     * the server about the session, then tears talk state down through onMediaFailed.
     */
    public static final void onMediaPrepareFailed(PttService service, String sessionId) {
        if (Intrinsics.areEqual(service.sessionId, sessionId) && service.requesting) {
            service.sendEvent("media.failed", Collections.singletonMap("sessionId", sessionId));
            service.onMediaFailed("이어셋 오디오 준비에 실패했습니다. 연결을 확인하고 다시 눌러 주세요.");
        }
    }

    /**
     * Decodes a bit mask: bit 4 clear means hardwareHeld, bit 8 set means reply, and
     * silenceAutoStop is always false. For example, flags 0 give a held, non-reply request, and
     * flags 12 give a non-held reply request.
     */
    public static void requestFloorDefault(PttService service, String target, String requestId, int flags) {
        service.requestFloor(target, requestId, (flags & 4) == 0, (flags & 8) != 0, false);
    }

    /**
     * Adds the "type" key to the payload and serializes the result with JSONObject. If there is no
     * socket the message is dropped with no error, so callers cannot tell whether it was sent.
     */
    public final void sendEvent(String type, Map payload) {
        WebSocket socket = this.socketConnection;
        if (socket != null) {
            LinkedHashMap message = Maps.plus(payload, Collections.singletonMap("type", type));
            String text = new JSONObject(message).toString();
            socket.send(text);
        }
    }

    /**
     * Ignored while a request is open, so the target cannot change mid-talk. Test mode overrides
     * the requested target with "TEST". Any reply window is closed, so the next reply goes to the
     * new target instead of replyTarget.
     */
    public final void setTarget(String target) {
        if (!requesting) {
            if (testMode) {
                target = "TEST";
            }
            this.target = target;
            replyDeadline = 0L;
            postEvent("target.changed", Collections.singletonMap("target", target));
        }
    }

    /**
     * Diagnostic mode is on only when it is both allowed and requested. onDiagnosticChanged runs
     * only when the effective value flips, so repeating the same setting does not reset probe or
     * replay state.
     */
    public final void setDiagnosticAllowed(boolean allowed) {
        this.diagnosticAllowed = allowed;
        boolean active = allowed && diagnosticRequested;
        if (diagnosticMode != active) {
            onDiagnosticChanged(active);
        }
    }

    /**
     * Used by headset paths, and acts only on shift, outside diagnostic mode, with headset
     * handling enabled and a headset route. START clears the gesture and call-answer timers, then
     * requests the floor as a hardware hold with silence auto-stop. STOP forces a release. Any
     * other action is ignored.
     */
    public final void handleAction(TalkAction action) {
        if (shiftActive && !diagnosticMode && headsetEnabled && hasHeadsetRoute()) {
            if (action == TalkAction.START) {
                pressGesture.reset();
                callAnswerTimer.reset();
                pendingCallObject = null;
                callPressed = false;
                ignoreRelease = false;
                requestFloor(target, UUID.randomUUID().toString(), true, false, true);
                return;
            }
            if (action == TalkAction.STOP) {
                releaseFloor(true);
            }
        }
    }

    /**
     * The first matching state wins: reconnecting, then transmitting, then preparing, then voice
     * calling, then replaying, receiving, ready, connected and disconnected. For example, audio
     * playing while transmitting still reports "transmitting".
     */
    public final void publishState() {
        String state;
        if (reconnecting) {
            state = "reconnecting";
        } else if (transmitting) {
            state = "transmitting";
        } else if (requesting) {
            state = "preparing";
        } else {
            // voiceCallRecognizer, micProbe, mediaButtonCue and audio are assigned in onCreate.
            // The lateinit checks cover use before that.
            VoiceRecognizer recognizer = this.voiceCallRecognizer;
            if (recognizer == null) {
                Intrinsics.throwUninitializedPropertyAccessException("recognizer");
                throw null;
            }
            if (recognizer.listening) {
                state = "voiceCalling";
            } else {
                AudioQueue playback = this.replayPlayback;
                state = playback != null && playback.replay ? "replaying"
                        : playback != null ? "receiving" : shiftActive ? "ready" : connected ? "connected" : "disconnected";
            }
        }
        // The array size must match the number of pairs filled below. Adding a field means raising
        // 22 and using the next index.
        KeyValue[] pairs = new KeyValue[22];
        pairs[0] = new KeyValue("state", state);
        pairs[1] = new KeyValue("onShift", shiftActive);
        pairs[2] = new KeyValue("testMode", testMode);
        pairs[3] = new KeyValue("route", currentRouteLabel());
        pairs[4] = new KeyValue("held", requesting);
        pairs[5] = new KeyValue("hardwareHeld", requestHardwareHeld);
        pairs[6] = new KeyValue("requestId", requestId);
        pairs[7] = new KeyValue("headsetLastEvent", headsetLastEvent);
        pairs[8] = new KeyValue("silenceAutoStop", silenceAutoStop);
        pairs[9] = new KeyValue("target", target);
        pairs[10] = new KeyValue("activeTarget", activeTarget);
        pairs[11] = new KeyValue("lastSpeaker", lastSpeaker);
        pairs[12] = new KeyValue("canReplay", !lastReceived.isEmpty());
        VoiceRecognizer recognizer = this.voiceCallRecognizer;
        if (recognizer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("recognizer");
            throw null;
        }
        pairs[13] = new KeyValue("voiceCalling", recognizer.listening);
        int elapsed;
        // Whole seconds, truncated. A transmission that started 5.9 s ago reports 5, and the value
        // is 0 whenever not transmitting.
        if (transmitting) {
            elapsed = (int) ((SystemClock.elapsedRealtime() - transmitStartedAt) / 1000L);
        } else {
            elapsed = 0;
        }
        pairs[14] = new KeyValue("elapsed", elapsed);
        String targetLabel;
        // Direct replies use targets prefixed "USER:" and are labelled with replyName. Any other
        // code gets its label from ConsultCategories.
        if (StringsKt.startsWith(activeTarget, "USER:", false)) {
            targetLabel = replyName;
        } else {
            targetLabel = ConsultCategories.labelForCode(activeTarget);
        }
        pairs[15] = new KeyValue("targetLabel", targetLabel);
        pairs[16] = new KeyValue("speaker", speaker);
        pairs[17] = new KeyValue("receivingTarget", receivingTarget);
        AudioProbe probe = this.micProbe;
        if (probe == null) {
            Intrinsics.throwUninitializedPropertyAccessException("probe");
            throw null;
        }
        pairs[18] = new KeyValue("microphoneTesting", probe.testing);
        pairs[19] = new KeyValue("canReplayProbe", !probeRecording.isEmpty());
        pairs[20] = new KeyValue("replyName", replyName);
        // Seconds left in the reply window, truncated and never negative. For example, 7,400 ms
        // left gives 7, and a past or zero deadline gives 0.
        long remaining = replyDeadline - SystemClock.elapsedRealtime();
        long remainingMs = remaining < 0L ? 0L : remaining;
        pairs[21] = new KeyValue("replyRemaining", (int) (remainingMs / 1000L));
        postEvent("state", Maps.mapOf(pairs));
        // Every state publish also forces a device status post, which in turn rechecks the audio
        // route.
        publishDeviceStatus(true);
    }

    /**
     * Starts only on shift or in diagnostic mode, with no open request and no playback, while not
     * voice calling and with a headset route. If routing or probe.start throws, abandonAudioFocus
     * undoes the communication mode and focus that selectCommunicationDevice may already have set.
     */
    public final void startMicTest() {
        if ((shiftActive || diagnosticMode) && !requesting && replayPlayback == null) {
            VoiceRecognizer recognizer = this.voiceCallRecognizer;
            if (recognizer == null) {
                Intrinsics.throwUninitializedPropertyAccessException("recognizer");
                throw null;
            }
            if (!recognizer.listening && hasHeadsetRoute()) {
                try {
                    selectCommunicationDevice();
                    AudioProbe probe = this.micProbe;
                    if (probe == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("probe");
                        throw null;
                    }
                    probe.start();
                    postEvent("microphone.test", Collections.singletonMap("active", Boolean.TRUE));
                } catch (Exception e) {
                    abandonAudioFocus();
                    postEvent("notice", Collections.singletonMap("message", "마이크 테스트를 시작하지 못했습니다."));
                }
            }
        }
    }

    /**
     * selectCommunicationDevice runs first and throws if no route can be chosen, so no track is
     * built in that case.
     */
    public final void startPlayback(String playbackId, boolean replay) {
        selectCommunicationDevice();
        // The track uses 24 kHz 16-bit PCM (encoding 2), mono output (mask 4) and stream mode (1).
        // Its buffer is at least 5,760 bytes, which is 120 ms at 48,000 bytes per second.
        int minBufferSize = AudioTrack.getMinBufferSize(24000, 4, 2);
        AudioTrack track = new AudioTrack.Builder().setAudioAttributes(voiceAttributes())
                .setAudioFormat(new AudioFormat.Builder().setSampleRate(24000).setEncoding(2).setChannelMask(4).build())
                .setBufferSizeInBytes(Math.max(minBufferSize, 5760)).setTransferMode(1).build();
        // State 1 means initialized. Any other state releases the track before the throw.
        if (track.getState() == 1) {
            // The queue is published in replayPlayback before play() starts, so publishState and
            // the guards see playback as active from this point. The writer thread then feeds the
            // track from this queue.
            AudioQueue playback = replayPlayback = new AudioQueue(playbackId, track, replay);
            track.setVolume(receiveVolume);
            track.play();
            updateMediaSession();
            Threads.start("PTT playback", new AudioWriter(playback, track, this));
            return;
        }
        track.release();
        // Throws IllegalStateException after releasing the track. Callers such as startLocalReplay
        // catch it, report it and call stopReplay.
        ThrowHelpers.throwIllegalStateWithMessage("Output not ready");
    }

    /**
     * Works only on shift with nothing being requested or played, no mic test, outside diagnostic
     * mode and with a headset route. A second call while listening stops the recognizer and
     * releases the audio route.
     */
    public final void toggleVoiceCall() {
        if (shiftActive && !requesting && replayPlayback == null) {
            AudioProbe probe = this.micProbe;
            if (probe == null) {
                Intrinsics.throwUninitializedPropertyAccessException("probe");
                throw null;
            }
            if (!probe.testing && !diagnosticMode && hasHeadsetRoute()) {
                VoiceRecognizer recognizer = this.voiceCallRecognizer;
                if (recognizer == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("recognizer");
                    throw null;
                }
                if (recognizer.listening) {
                    recognizer.stop();
                    abandonAudioFocus();
                    postEvent("voice.call", Collections.singletonMap("active", Boolean.FALSE));
                    return;
                }
                // Starting a voice call closes any reply window. The beep (tone 24,
                // TONE_PROP_BEEP) plays before the recognizer starts, and a routing or start
                // failure posts "inactive" and a notice, then releases focus.
                replyDeadline = 0L;
                try {
                    selectCommunicationDevice();
                    postEvent("voice.call", Collections.singletonMap("active", Boolean.TRUE));
                    playTone(24);
                    VoiceRecognizer current = this.voiceCallRecognizer;
                    if (current == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("recognizer");
                        throw null;
                    }
                    current.start();
                } catch (Exception e) {
                    postEvent("voice.call", Collections.singletonMap("active", Boolean.FALSE));
                    postEvent("notice", Collections.singletonMap("message", "음성 호출용 마이크를 준비하지 못했습니다."));
                    abandonAudioFocus();
                }
            }
        }
    }

    /**
     * replayPlayback is swapped to null first, so other methods already see playback as ended
     * while the queue is marked done and emptied and the track is stopped. Track errors are
     * ignored, so the route cleanup below always runs.
     */
    public final void stopReplay() {
        AudioQueue playback = this.replayPlayback;
        this.replayPlayback = null;
        if (playback != null) {
            playback.done = true;
            playback.pending.clear();
            try {
                playback.track.pause();
                playback.track.flush();
                playback.track.release();
            } catch (Exception e) {
            }
        }
        // Focus and the communication route stay while a transmission, voice call or mic test
        // still needs them. Otherwise they are released here.
        if (!transmitting) {
            VoiceRecognizer recognizer = this.voiceCallRecognizer;
            if (recognizer == null) {
                Intrinsics.throwUninitializedPropertyAccessException("recognizer");
                throw null;
            }
            if (!recognizer.listening) {
                AudioProbe probe = this.micProbe;
                if (probe == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("probe");
                    throw null;
                }
                if (!probe.testing) {
                    abandonAudioFocus();
                }
            }
        }
        updateMediaSession();
    }

    /**
     * Tells the server whether a headset route is usable, but only while connected and on shift.
     */
    public final void notifyAudioAvailable() {
        if (connected && shiftActive) {
            sendEvent("audio.available", Collections.singletonMap("ready", hasHeadsetRoute()));
        }
    }

    /**
     * The session is active only on shift with headset handling enabled, so media buttons reach
     * MediaButtonCallback only then.
     */
    public final void updateMediaSession() {
        MediaSession session = this.mediaSession;
        if (session != null) {
            session.setActive(shiftActive && headsetEnabled);
        }
        MediaSession current = this.mediaSession;
        if (current != null) {
            // Actions 567 are stop, pause, play, previous, next and play/pause. The state is 3
            // (playing) while requesting, playing or running the cue, and 2 (paused) otherwise.
            PlaybackState.Builder builder = new PlaybackState.Builder().setActions(567L);
            int state;
            if (!requesting && replayPlayback == null) {
                Http1Codec cue = this.mediaButtonCue;
                if (cue == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mediaButtonCue");
                    throw null;
                }
                state = cue.sink == null ? 2 : 3;
            } else {
                state = 3;
            }
            current.setPlaybackState(builder.setState(state, -1L, 1.0F).build());
        }
        // Uses the same notification id as startForeground, so the foreground notification is
        // replaced in place. After shutdown this is skipped, so teardown calls do not repost it.
        if (!shutdownDone) {
            ((NotificationManager) getSystemService("notification")).notify(4330, createNotification());
        }
    }

    /**
     * A headset is looked for only on shift with headset handling enabled and before shutdown.
     * Otherwise the route label becomes "" and the cue is stopped.
     */
    public final void updateAudioRoute(boolean force) {
        AudioDeviceInfo device;
        if (shiftActive && headsetEnabled && !shutdownDone) {
            device = HeadsetUtils.findHeadsetDevice(this);
        } else {
            device = null;
        }
        CharSequence productName;
        String label;
        if (device != null && (productName = device.getProductName()) != null) {
            label = productName.toString();
        } else {
            label = null;
        }
        routeLabelHolder.setLabel(label == null ? "" : label);
        if (device == null) {
            Http1Codec cue = this.mediaButtonCue;
            if (cue == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mediaButtonCue");
                throw null;
            }
            cue.stopPlayback();
            return;
        }
        // A forced pass asks for the cue only when a headset name is known. A forced pass without
        // a headset never reaches this point because of the early return above.
        if (force) {
            if (((String) routeLabelHolder.value).length() > 0) {
                routeLabelHolder.pending = true;
            }
        }
        KeyEventSink tracker = this.routeLabelHolder;
        // The cue starts only when the audio path is idle: no request, playback, voice call, mic
        // test or running cue. pending is cleared before the attempt, so each request gets a
        // single try, and a failure posts its message or a retry hint.
        if (!requesting && replayPlayback == null) {
            VoiceRecognizer recognizer = this.voiceCallRecognizer;
            if (recognizer == null) {
                Intrinsics.throwUninitializedPropertyAccessException("recognizer");
                throw null;
            }
            if (!recognizer.listening) {
                AudioProbe probe = this.micProbe;
                if (probe == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("probe");
                    throw null;
                }
                if (!probe.testing) {
                    Http1Codec cue = this.mediaButtonCue;
                    if (cue == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mediaButtonCue");
                        throw null;
                    }
                    if (cue.sink == null) {
                        if (!tracker.pending) {
                            return;
                        }
                        tracker.pending = false;
                        try {
                            updateMediaSession();
                            Http1Codec current = this.mediaButtonCue;
                            if (current == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("mediaButtonCue");
                                throw null;
                            }
                            current.startPlayback();
                            postEvent("headset.activation",
                                    Collections.singletonMap("message", "확인음 후 멀티버튼을 짧게 한 번 눌러 입력을 확인하세요."));
                        } catch (Exception e) {
                            String message = e.getMessage();
                            postEvent("headset.activation", Collections.singletonMap("message",
                                    message == null ? "버튼 입력 연결을 다시 시도하세요." : message));
                        }
                    }
                }
            }
        }
    }

    /**
     * An open request is force-released before the mode flips. The mic probe's generation is
     * bumped and its last capture dropped, and any voice call stops.
     */
    public final void onDiagnosticChanged(boolean active) {
        remoteHoldState.state = null;
        if (requesting) {
            releaseFloor(true);
        }
        diagnosticMode = active;
        HeadsetButtonHandler.suppressUntilMs = 0L;
        pressGesture.reset();
        AudioProbe probe = this.micProbe;
        if (probe == null) {
            Intrinsics.throwUninitializedPropertyAccessException("probe");
            throw null;
        }
        probe.generation++;
        probe.stop();
        probe.lastCapture = null;
        VoiceRecognizer recognizer = this.voiceCallRecognizer;
        if (recognizer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("recognizer");
            throw null;
        }
        boolean wasListening = recognizer.listening;
        recognizer.stop();
        if (wasListening) {
            postEvent("voice.call", Collections.singletonMap("active", Boolean.FALSE));
        }
        // Only a local replay is stopped, so live receive continues across the mode switch. Focus
        // is released only if nothing is playing afterwards.
        AudioQueue playback = this.replayPlayback;
        if (playback != null && playback.replay) {
            stopReplay();
            postEvent("replay.ended", Maps.EMPTY);
        }
        if (this.replayPlayback == null) {
            abandonAudioFocus();
        }
        KeyValue[] pairs = new KeyValue[2];
        pairs[0] = new KeyValue("active", Boolean.FALSE);
        pairs[1] = new KeyValue("canReplay", !probeRecording.isEmpty());
        postEvent("microphone.test", Maps.mapOf(pairs));
        notifyAudioAvailable();
    }

    /**
     * With the screen off and screenOffReceive disabled there is never a route. When the speaker
     * is allowed (speakerFallback or speakerOnly) any state counts as routed. Otherwise an output
     * device must be Bluetooth SCO (7), A2DP (8), BLE headset (26), wired headset (3), wired
     * headphones (4) or USB headset (22).
     */
    public final boolean hasHeadsetRoute() {
        if (screenInteractive || screenOffReceive) {
            if (!speakerFallback && !speakerOnly) {
                AudioManager manager = this.audio;
                if (manager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("audio");
                    throw null;
                }
                AudioDeviceInfo[] devices = manager.getDevices(2);
                for (AudioDeviceInfo info : devices) {
                    // Type 8 counts as a route here but is not in selectCommunicationDevice's
                    // list, so an A2DP-only device passes this check while routing falls back to
                    // the speaker or fails.
                    if (CollectionUtils.listOf(new Integer[]{7, 8, 26, 3, 4, 22}).contains(info.getType())) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Clears call-answer and gesture timers, stops voice recognition and the mic probe, and lifts
     * HeadsetButtonHandler's suppression. It always posts voice.call inactive, even when no call
     * was running.
     */
    public final void resetVoiceCall() {
        callAnswerTimer.reset();
        pendingCallObject = null;
        pressGesture.reset();
        VoiceRecognizer recognizer = this.voiceCallRecognizer;
        if (recognizer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("recognizer");
            throw null;
        }
        recognizer.stop();
        AudioProbe probe = this.micProbe;
        if (probe == null) {
            Intrinsics.throwUninitializedPropertyAccessException("probe");
            throw null;
        }
        probe.generation++;
        probe.stop();
        probe.lastCapture = null;
        HeadsetButtonHandler.suppressUntilMs = 0L;
        postEvent("voice.call", Collections.singletonMap("active", Boolean.FALSE));
    }

    /**
     * The socket field is cleared before cancel, so sendEvent from the teardown below cannot write
     * to the dying socket. Calls, voice call, talk state, replay and focus are then reset, and the
     * shift flag drops.
     */
    public final void onConnectionLost(Integer code) {
        WebSocket socket = this.socketConnection;
        Long delayMs = null;
        this.socketConnection = null;
        if (socket != null) {
            socket.cancel();
        }
        connected = false;
        clearPendingCalls();
        resetVoiceCall();
        resetTalkState();
        stopReplay();
        abandonAudioFocus();
        shiftActive = false;
        if (this.reconnectAllowed && !shutdownDone) {
            RetryBackoff backoff = this.retryBackoff;
            // a normal close or an application close code (4000+) is not retried
            if ((code == null || code.intValue() != 1000) && (code == null || code.intValue() < 4000)) {
                // Delays grow with attempts and stop at 15 s. Attempts 0 waits 1 s and moves to 1,
                // and attempts 4 waits 15 s and stays at 4, so later losses keep waiting 15 s
                // until onStartCommand resets the counter.
                long[] recoveryDelayMs = {1000L, 2000L, 4000L, 8000L, 15000L};
                int attempts = backoff.attempts;
                delayMs = recoveryDelayMs[attempts > 4 ? 4 : attempts];
                int current = backoff.attempts;
                if (current < 4) {
                    backoff.attempts = current + 1;
                }
            }
        }
        // Without a retry the service stops itself. Close code 4002 gives the message that another
        // device started the radio connection, and any other code asks the user to check login and
        // shift status.
        if (delayMs == null) {
            this.reconnectAllowed = false;
            disconnectMessage = code == null || code.intValue() != 4002
                    ? "무전 연결이 종료되었습니다. 로그인·근무 상태를 확인해 주세요."
                    : "다른 기기에서 무전 연결을 시작했습니다.";
            stopSelf();
            return;
        }
        // Only marks the reconnect and its due time and updates the notification. connectSocket is
        // not called here.
        reconnecting = true;
        long now = SystemClock.elapsedRealtime();
        reconnectDeadline = delayMs + now;
        updateMediaSession();
        postEvent("reconnecting",
                Collections.singletonMap("message", "인터넷 연결 복구 중 · 화면을 꺼도 자동으로 다시 연결합니다."));
    }

    /**
     * Plays on stream 0 (STREAM_VOICE_CALL) at volume 65 for 90 ms. A runnable holding the
     * generator is posted 160 ms later. Any failure is swallowed, so a missing tone never breaks
     * the calling flow.
     */
    public final void playTone(int toneType) {
        try {
            ToneGenerator generator = new ToneGenerator(0, 65);
            generator.startTone(toneType, 90);
            mainHandler.postDelayed(new DispatchRunnable(5, generator), 160L);
        } catch (Exception e) {
        }
    }

    /**
     * Any change of the connected headset name resets backgroundButtonVerified, including a change
     * to "" on disconnect. For example, switching from headset A to headset B requires a new
     * background button press before verified is true again.
     */
    public final LinkedHashMap buildDeviceStatus() {
        LinkedHashMap status = HeadsetUtils.buildHeadsetStatus(this);
        String currentName;
        if (Intrinsics.areEqual(status.get("connected"), Boolean.TRUE)) {
            currentName = String.valueOf(status.get("name"));
        } else {
            currentName = "";
        }
        if (!currentName.equals(lastHeadsetName)) {
            backgroundButtonVerified = false;
            lastHeadsetName = currentName;
        }
        return Maps.plus(status, Collections.singletonMap("backgroundButtonVerified", backgroundButtonVerified));
    }

    /**
     * Change detection compares Map.toString() snapshots. A changed snapshot also drops the
     * half-measured remote hold. Posts happen on change or when forced, but
     * updateAudioRoute(false) runs on every call.
     */
    public final void publishDeviceStatus(boolean force) {
        LinkedHashMap status = buildDeviceStatus();
        String snapshot = status.toString();
        if (force || !Intrinsics.areEqual(snapshot, lastStatusJson)) {
            if (!Intrinsics.areEqual(snapshot, lastStatusJson)) {
                remoteHoldState.state = null;
            }
            lastStatusJson = snapshot;
            postEvent("device.status", status);
            notifyAudioAvailable();
        }
        updateAudioRoute(false);
    }

    /**
     * Every app-facing event goes through the main looper, so it is ordered with other main-thread
     * work whatever thread calls this.
     */
    public final void postEvent(String type, Map payload) {
        mainHandler.post(new HeadsetEvent(payload, type, 0));
    }

    /**
     * A message without "type" makes getString throw JSONException, which sneakyThrow rethrows
     * unchecked to the caller. Only keys that KeyFilter accepts are copied into the payload, in
     * the JSON object's key order.
     */
    public final void handleServerMessage(JSONObject json) {
        try {
            String type = json.getString("type");
            Iterator<String> keys = json.keys();
            Sequence keySequence = SequencesKt.asSequence(keys);
            Sequence payloadKeys = SequencesKt.filter(keySequence, new KeyFilter());
            Map payload = new LinkedHashMap<>();
            Iterator iterator = payloadKeys.iterator();
            while (iterator.hasNext()) {
                Object key = iterator.next();
                payload.put(key, json.get((String) key));
            }
            postEvent(type, payload);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * HeadsetButtonHandler gets the first look. It is told whether on-shift talking is allowed
     * (shift active and not diagnostic), and a handled key also cancels any remote hold
     * measurement.
     */
    public final boolean onKeyEvent(KeyEvent event) {
        boolean handled = HeadsetButtonHandler.handleKeyEvent(this, event, screenInteractive, shiftActive && !diagnosticMode);
        ServiceHook holdTracker = remoteHoldState;
        if (handled) {
            holdTracker.state = null;
            return true;
        }
        // Keys are consumed only on shift or in diagnostic mode with headset handling on.
        // Otherwise the method returns false and the key passes on.
        if ((shiftActive || diagnosticMode) && headsetEnabled) {
            InputDevice device = event.getDevice();
            boolean external = device != null && device.isExternal();
            SharedPreferences preferences = getSharedPreferences("ptt", 0);
            remoteKey = preferences.getInt("remoteKey", -1);
            String storedDescriptor = preferences.getString("remoteDescriptor", "");
            remoteDescriptor = storedDescriptor != null ? storedDescriptor : "";
            boolean remote;
            // A key counts as remote only when it comes from an external device with the saved key
            // code and its descriptor equals the saved one. The default remoteKey of
            // -1 matches no key code.
            if (external && event.getKeyCode() == remoteKey) {
                InputDevice eventDevice = event.getDevice();
                remote = Intrinsics.areEqual(eventDevice != null ? eventDevice.getDescriptor() : null, remoteDescriptor);
            } else {
                remote = false;
            }
            MediaKeyAction key;
            // Keys 79 (HEADSETHOOK) and 85 (PLAY_PAUSE) or the saved remote key map to TOGGLE. 126
            // maps to PLAY, 127 to PAUSE and 86 to STOP. 87 (NEXT) and 88 (PREVIOUS) keep a null
            // action for the replay and voice branch, and any other key is not consumed.
            if (remote || CollectionUtils.listOf(new Integer[]{79, 85}).contains(event.getKeyCode())) {
                key = MediaKeyAction.TOGGLE;
            } else if (event.getKeyCode() == 126) {
                key = MediaKeyAction.PLAY;
            } else if (event.getKeyCode() == 127) {
                key = MediaKeyAction.PAUSE;
            } else if (event.getKeyCode() == 86) {
                key = MediaKeyAction.STOP;
            } else {
                if (event.getKeyCode() != 87 && event.getKeyCode() != 88) {
                    return false;
                }
                key = null;
            }
            // Only first downs and ups are processed. Repeats and other actions fall through to
            // the final return true, so they are consumed without effect.
            if (CollectionUtils.listOf(new Integer[]{0, 1}).contains(event.getAction()) && event.getRepeatCount() == 0) {
                // With a headset connected, STOP force-releases an open request and NEXT or
                // PREVIOUS are swallowed, while TOGGLE, PLAY and PAUSE continue below.
                if (HeadsetUtils.findHeadsetDevice(this) != null) {
                    if (!CollectionUtils.listOf(new MediaKeyAction[]{MediaKeyAction.TOGGLE, MediaKeyAction.PLAY, MediaKeyAction.PAUSE}).contains(key)) {
                        if (key == MediaKeyAction.STOP && this.requesting) {
                            releaseFloor(true);
                            return true;
                        }
                        return true;
                    }
                }
                // The status text reads as pressed or released, the key name, and whether the
                // screen is on or off.
                this.headsetLastEvent = (event.getAction() == 0 ? "누름" : "뗌") + " · "
                        + KeyEvent.keyCodeToString(event.getKeyCode()) + " · "
                        + (screenInteractive ? "화면 켜짐" : "화면 꺼짐");
                boolean headsetKey;
                if (HeadsetUtils.findHeadsetDevice(this) != null) {
                    headsetKey = CollectionUtils.listOf(new MediaKeyAction[]{MediaKeyAction.TOGGLE, MediaKeyAction.PLAY, MediaKeyAction.PAUSE}).contains(key);
                } else {
                    headsetKey = false;
                }
                // a headset key or a supported remote key talks right away
                boolean instantTalk;
                if (!diagnosticMode) {
                    if (!headsetKey) {
                        if (!remote) {
                            instantTalk = false;
                        } else {
                            InputDevice remoteDevice = event.getDevice();
                            if (remoteDevice == null) {
                                instantTalk = false;
                            } else {
                                instantTalk = DeviceMatcher.isRemoteCandidate(HeadsetButtonHandler.describeDevice(remoteDevice));
                            }
                        }
                    } else {
                        instantTalk = true;
                    }
                } else {
                    instantTalk = false;
                }
                // While a release is being ignored, a non-instant down is swallowed by the final
                // return, and the first up clears the flag.
                if (ignoreRelease && !instantTalk) {
                    if (event.getAction() == 1) {
                        ignoreRelease = false;
                        return true;
                    }
                } else {
                    KeyValue messagePair = new KeyValue("message", this.headsetLastEvent);
                    InputDevice eventDevice = event.getDevice();
                    String name;
                    if (eventDevice == null || (name = eventDevice.getName()) == null) {
                        name = "블루투스 미디어 버튼";
                    }
                    KeyValue devicePair = new KeyValue("device", name);
                    // A press counts as verified if it came from an external input device or was a
                    // headset key on a connected headset.
                    boolean verified = external || headsetKey;
                    KeyValue[] pairs = new KeyValue[3];
                    pairs[0] = messagePair;
                    pairs[1] = devicePair;
                    pairs[2] = new KeyValue("verified", verified);
                    Map payload = new LinkedHashMap<>(Maps.mapCapacity(3));
                    for (int index = 0; index < 3; index++) {
                        KeyValue pair = pairs[index];
                        payload.put(pair.first, pair.second);
                    }
                    // Remote holds are measured from the stored down to the matching up. For
                    // example, a down at eventTime 1,000 and an up at 1,850 add remoteHoldMs 850.
                    // An up with no matching down, or a negative gap, adds nothing.
                    if (remote) {
                        int action = event.getAction();
                        String descriptor = remoteDescriptor;
                        if (action == 0) {
                            int keyCode = event.getKeyCode();
                            long downTime = event.getDownTime();
                            long eventTime = event.getEventTime();
                            KeyPressState last = (KeyPressState) holdTracker.state;
                            // Holds are measured per press. A down is stored unless it repeats the
                            // stored one (same descriptor, key code and downTime), so a
                            // repeated down keeps the first eventTime.
                            if (!Intrinsics.areEqual(last != null ? last.descriptor : null, descriptor) || last.keyCode != keyCode || last.downTime != downTime) {
                                holdTracker.state = new KeyPressState(descriptor, keyCode, downTime, eventTime);
                            }
                        } else {
                            int keyCode = event.getKeyCode();
                            long downTime = event.getDownTime();
                            long eventTime = event.getEventTime();
                            KeyPressState last = (KeyPressState) holdTracker.state;
                            Long holdMs;
                            if (last != null && Intrinsics.areEqual(last.descriptor, descriptor) && last.keyCode == keyCode && last.downTime == downTime) {
                                holdTracker.state = null;
                                long gap = eventTime - last.eventTime;
                                holdMs = gap < 0L ? null : gap;
                            } else {
                                holdMs = null;
                            }
                            if (holdMs != null) {
                                payload.put("remoteDescriptor", remoteDescriptor);
                                payload.put("remoteHoldMs", holdMs.longValue());
                            }
                        }
                    }
                    postEvent("headset.button", payload);
                    // A down seen with the screen off proves the button works in the background,
                    // and the forced status post reports it.
                    if (event.getAction() == 0 && !screenInteractive && !diagnosticMode) {
                        backgroundButtonVerified = true;
                        publishDeviceStatus(true);
                    }
                    // In diagnostic mode a headset key stops after being reported. Other keys
                    // still reach the diagnostic mapping in dispatchTalkAction.
                    if (!headsetKey || !diagnosticMode) {
                        TalkAction result = TalkAction.START;
                        if (instantTalk) {
                            InputDevice keyDevice = event.getDevice();
                            String deviceId;
                            // Presses from an event with no device are keyed as "media", so two
                            // such presses differ only by downTime and key code.
                            if (keyDevice == null || (deviceId = keyDevice.getDescriptor()) == null) {
                                deviceId = "media";
                            }
                            int keyCode = event.getKeyCode();
                            long downTime = event.getDownTime();
                            boolean down = event.getAction() == 0;
                            int repeatCount = event.getRepeatCount();
                            KeyDownTracker tracker = instantKeyDown;
                            // Each physical press acts once: a down that equals
                            // tracker.last (downTime, device, key code) yields NONE. A new down
                            // starts talking, or stops talking if a request is already running.
                            if (down && repeatCount == 0) {
                                KeyPress press = new KeyPress(downTime, deviceId, keyCode);
                                if (!Intrinsics.areEqual(tracker.last, press)) {
                                    tracker.last = press;
                                    if (requesting) {
                                        result = TalkAction.STOP;
                                    }
                                } else {
                                    result = TalkAction.NONE;
                                }
                            } else {
                                result = TalkAction.NONE;
                            }
                            // Headset keys must also pass headsetDebounce, which handleMediaControl
                            // checks too. A NONE or rejected result falls through, and the key is
                            // still consumed.
                            if (result != TalkAction.NONE && (!headsetKey || headsetDebounce.allow(SystemClock.elapsedRealtime()))) {
                                handleAction(result);
                                return true;
                            }
                        } else {
                            // Pending calls take priority over talking when not diagnostic and not
                            // requesting. A down starts the answer timer on the selected call, and
                            // an up counts the press.
                            if (!diagnosticMode && !this.requesting) {
                                LinkedHashMap calls = this.pendingCalls;
                                if (!calls.isEmpty() || callPressed) {
                                    int action = event.getAction();
                                    PressTimer timer = callAnswerTimer;
                                    if (action == 0) {
                                        callPressed = true;
                                        // The call is bound on the first down and kept for later
                                        // presses of the same answer sequence, even if the
                                        // selection changes meanwhile.
                                        if (pendingCallObject == null) {
                                            pendingCallObject = (JSONObject) calls.get(selectedCallId);
                                        }
                                        if (pendingCallObject == null) {
                                            postEvent("notice", Collections.singletonMap("message",
                                                    "호출이 여러 개입니다. 앱에서 처리할 호출을 선택하세요."));
                                            return true;
                                        }
                                        long now = SystemClock.elapsedRealtime();
                                        // A second down while lastPressTime is set, with no up in
                                        // between, is ignored.
                                        if (timer.lastPressTime != null) {
                                            return true;
                                        }
                                        timer.update(now);
                                        timer.lastPressTime = now;
                                        timer.lastReleaseTime = null;
                                        timer.finished = false;
                                        return true;
                                    }
                                    long now = SystemClock.elapsedRealtime();
                                    if (timer.lastPressTime != null) {
                                        timer.update(now);
                                        timer.lastPressTime = null;
                                        // A press flagged finished is consumed on release
                                        // without counting. Otherwise the third short release
                                        // sends DECLINED at once and clears the count, and fewer
                                        // releases only record lastReleaseTime.
                                        if (timer.finished) {
                                            timer.finished = false;
                                        } else if (++timer.pressCount == 3) {
                                            timer.pressCount = 0;
                                            timer.lastReleaseTime = null;
                                            timer.sink.emit("DECLINED");
                                        } else {
                                            timer.lastReleaseTime = now;
                                        }
                                    }
                                    // The up always ends the call-press phase, whether or not a
                                    // timer press was open.
                                    callPressed = false;
                                    return true;
                                }
                            }
                            // A down during a hardware hold releases it. The following up is then
                            // swallowed through ignoreRelease.
                            if (hardwareHeld && event.getAction() == 0) {
                                releaseFloor(true);
                                ignoreRelease = true;
                                return true;
                            }
                            // For NEXT and PREVIOUS only the down acts: 87 (NEXT) starts a voice
                            // call and 88 (PREVIOUS) replays. Ups are consumed without effect.
                            if (key == null) {
                                if (event.getAction() == 0) {
                                    dispatchTalkAction(event.getKeyCode() != 87 ? TalkAction.REPLAY : TalkAction.VOICE);
                                    return true;
                                }
                            } else {
                                // This path handles hold and toggle handling for any key outside
                                // gesture mode, and for PAUSE and STOP in gesture mode. Gesture
                                // mode sends TOGGLE and PLAY to the tap timer below.
                                if (!Intrinsics.areEqual(buttonMode, "gesture") || !CollectionUtils.listOf(new MediaKeyAction[]{MediaKeyAction.TOGGLE, MediaKeyAction.PLAY}).contains(key)) {
                                    boolean down = event.getAction() == 0;
                                    int repeatCount = event.getRepeatCount();
                                    long eventTime = event.getEventTime();
                                    KeyEventSink buttons = this.headsetButtonTracker;
                                    // headsetButtonTracker.pending comes from the "headsetHold"
                                    // extra. In hold mode a TOGGLE or PLAY down keeps result START
                                    // and its up gives STOP, so talking lasts as long as the
                                    // button is held. Without hold, TOGGLE toggles on the down.
                                    // PAUSE and STOP downs give STOP, and a down that equals
                                    // the stored key and eventTime gives NONE.
                                    if (repeatCount == 0) {
                                        if (!down) {
                                            if (!buttons.pending || !CollectionUtils.listOf(new MediaKeyAction[]{MediaKeyAction.TOGGLE, MediaKeyAction.PLAY}).contains(key)) {
                                                result = TalkAction.NONE;
                                            } else {
                                                result = TalkAction.STOP;
                                            }
                                        } else {
                                            if (Intrinsics.areEqual(buttons.value, new KeyValue(key, eventTime))) {
                                                result = TalkAction.NONE;
                                            } else {
                                                buttons.value = new KeyValue(key, eventTime);
                                                // This branches on MediaKeyAction ordinals, so
                                                // reordering that enum changes the mapping. Ordinal
                                                // 1 leaves result at START, and an ordinal above 3
                                                // throws NoWhenBranchMatchedException.
                                                int ordinal = key.ordinal();
                                                if (ordinal == 0) {
                                                    if (!buttons.pending) {
                                                        result = TalkAction.TOGGLE;
                                                    }
                                                } else if (ordinal != 1) {
                                                    if (ordinal != 2 && ordinal != 3) {
                                                        throw new NoWhenBranchMatchedException();
                                                    }
                                                    result = TalkAction.STOP;
                                                }
                                            }
                                        }
                                    } else {
                                        result = TalkAction.NONE;
                                    }
                                    // NONE is still dispatched. It is normal-mode ordinal 0 and
                                    // ends there without effect.
                                    dispatchTalkAction(result);
                                    return true;
                                }
                                // In gesture mode a down is ignored while a press is open.
                                // Otherwise it marks a double tap if the previous release was at
                                // most 320 ms earlier; for example, a release at 1,000 ms and a
                                // down at 1,250 ms give 250 and a double tap.
                                int action = event.getAction();
                                GesturePressTimer gesture = pressGesture;
                                if (action == 0) {
                                    long now = SystemClock.elapsedRealtime();
                                    if (gesture.pressedAt == null) {
                                        gesture.tick(now);
                                        Number lastRelease = gesture.releasedAt;
                                        gesture.doubleTap = lastRelease != null && now - lastRelease.longValue() <= 320L;
                                        gesture.pressedAt = now;
                                        return true;
                                    }
                                } else {
                                    // On release, a press that tick marked as held ends talking
                                    // with STOP, a double tap starts a voice call, and a single
                                    // short release only records releasedAt.
                                    long now = SystemClock.elapsedRealtime();
                                    PressSink sink = gesture.sink;
                                    if (gesture.pressedAt != null) {
                                        gesture.tick(now);
                                        gesture.pressedAt = null;
                                        if (gesture.held) {
                                            gesture.held = false;
                                            gesture.releasedAt = null;
                                            gesture.doubleTap = false;
                                            sink.emit(TalkAction.STOP);
                                            return true;
                                        }
                                        if (gesture.doubleTap) {
                                            gesture.releasedAt = null;
                                            gesture.doubleTap = false;
                                            sink.emit(TalkAction.VOICE);
                                            return true;
                                        }
                                        gesture.releasedAt = now;
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Every path that gets this far consumes the key, even when nothing was triggered.
            return true;
        }
        return false;
    }

    /**
     * Acts only on shift or in diagnostic mode with headset handling on and a headset route. While
     * calls are pending and nothing is requested, any action only repeats the receive-button
     * rules: one press received, two arrived, a two second hold ends, three unable.
     */
    public final void dispatchTalkAction(TalkAction action) {
        if ((shiftActive || diagnosticMode) && headsetEnabled && hasHeadsetRoute()) {
            if (!diagnosticMode && !requesting && !pendingCalls.isEmpty()) {
                postEvent("notice", Collections.singletonMap("message",
                        "받은 호출이 있습니다. 수신 버튼은 1번 받음 · 2번 도착 · 2초 길게 끝 · 3번 불가입니다."));
                return;
            }
            if (diagnosticMode) {
                // Diagnostic ordinals: 1 starts the mic test, 2 stops it, 3 toggles it, and 4
                // replays the probe recording. Ordinals 0 and 5 do nothing here.
                int ordinal = action.ordinal();
                if (ordinal == 1) {
                    startMicTest();
                    return;
                }
                if (ordinal == 2) {
                    AudioProbe probe = this.micProbe;
                    if (probe == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("probe");
                        throw null;
                    }
                    probe.stop();
                    return;
                }
                if (ordinal == 3) {
                    AudioProbe probe = this.micProbe;
                    if (probe == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("probe");
                        throw null;
                    }
                    if (probe.testing) {
                        AudioProbe current = this.micProbe;
                        if (current == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("probe");
                            throw null;
                        }
                        current.stop();
                        return;
                    }
                    startMicTest();
                    return;
                }
                if (ordinal == 4) {
                    startLocalReplay(probeRecording, "마이크 테스트");
                    return;
                }
            } else {
                int ordinal = action.ordinal();
                // In normal mode, 0 does nothing and 1 requests the floor unless already
                // requesting. 2 releases only a hardware-held request, and 3 toggles. 4 releases a
                // hardware hold, or else replays the last received audio. 5 toggles a voice call,
                // and any other ordinal throws NoWhenBranchMatchedException.
                if (ordinal == 0) {
                    return;
                }
                if (ordinal == 1) {
                    if (!requesting) {
                        // Flags 24 keep hardwareHeld (bit 4 is clear) and set reply (bit 8), so
                        // inside the reply window the request goes to replyTarget.
                        requestFloorDefault(this, target, UUID.randomUUID().toString(), 24);
                    }
                    return;
                }
                if (ordinal == 2) {
                    if (requestHardwareHeld) {
                        releaseFloor(true);
                    }
                    return;
                }
                if (ordinal == 3) {
                    if (requesting) {
                        releaseFloor(true);
                        return;
                    }
                    requestFloorDefault(this, target, UUID.randomUUID().toString(), 24);
                    return;
                }
                if (ordinal == 4) {
                    if (hardwareHeld) {
                        releaseFloor(true);
                        return;
                    }
                    startLocalReplay(lastReceived, lastSpeaker);
                    return;
                }
                if (ordinal != 5) {
                    throw new NoWhenBranchMatchedException();
                }
                toggleVoiceCall();
            }
        }
    }

    /**
     * Only live receive (replay false) reports media.failed to the server, and it uses the
     * playback's own session id. After a full reset, tone 26 (TONE_PROP_NACK) plays and the
     * message is posted as an interruption.
     */
    public final void onMediaFailed(String message) {
        AudioQueue playback = this.replayPlayback;
        if (playback != null && !playback.replay) {
            sendEvent("media.failed", Collections.singletonMap("sessionId", playback.sessionId));
        }
        resetVoiceCall();
        releaseFloor(true);
        stopReplay();
        abandonAudioFocus();
        playTone(26);
        postEvent("audio.interrupted", Collections.singletonMap("message", message));
        publishState();
    }

    public final Notification createNotification() {
        // Flag 67108864 is FLAG_IMMUTABLE. The three intents use separate request codes, and the
        // STOP and TOGGLE actions come back through onStartCommand.
        PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 67108864);
        PendingIntent stop = PendingIntent.getService(this, 1, new Intent(this, PttService.class).setAction("STOP"),
                67108864);
        PendingIntent toggle = PendingIntent.getService(this, 2,
                new Intent(this, PttService.class).setAction("TOGGLE"), 67108864);
        // The title follows the same priority as publishState: reconnecting, then sending, then on
        // shift, then waiting for shift.
        Notification.Builder builder = new Notification.Builder(this, "ptt")
                .setContentTitle(reconnecting ? "샘플무전 · 연결 복구 중"
                        : requesting ? "샘플무전 · 송신 중"
                        : shiftActive ? "샘플무전 · 무전 근무 중"
                        : "샘플무전 · 근무 시작 대기");
        String text;
        if (requesting) {
            text = ConsultCategories.labelForCode(activeTarget).concat(" · 최대 20초");
        } else {
            text = reconnecting ? "인터넷 연결이 돌아오면 자동으로 교신을 연결합니다."
                    : callsign + " · 화면을 꺼도 멀티버튼 대기";
        }
        Notification.Builder withActions = builder.setContentText(text).setSmallIcon(android.R.drawable.ic_btn_speak_now)
                .setContentIntent(open).setOngoing(true)
                .addAction(new Notification.Action.Builder(null, requesting ? "송신 종료" : "송신 시작", toggle).build())
                .addAction(new Notification.Action.Builder(null, "무전 연결 종료", stop).build());
        // The media style is tied to the session token when the session exists. Both actions,
        // toggle and stop, show in the compact view.
        Notification.MediaStyle style = new Notification.MediaStyle();
        MediaSession session = this.mediaSession;
        return withActions.setStyle(style.setMediaSession(session != null ? session.getSessionToken() : null)
                .setShowActionsInCompactView(0, 1)).build();
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        instance = this;
        // audio must be set before mediaButtonCue and every route check.
        AudioManager manager = this.audio = (AudioManager) getSystemService("audio");
        mediaButtonCue = new Http1Codec(manager, mainHandler, new PttServiceAction(this));
        voiceCallRecognizer = new VoiceRecognizer(this, new PttServiceTask(2, this), new PressSink(3, this));
        micProbe = new AudioProbe(new PressSink(0, this), new PttServiceTask(0, this));
        screenInteractive = ((PowerManager) getSystemService("power")).isInteractive();
        // A partial wake lock (level 1) that is not reference counted, so the single release in
        // onDestroy frees it no matter how many sessions acquired it.
        PowerManager.WakeLock lock = ((PowerManager) getSystemService("power")).newWakeLock(1, "ClinicPTT:shift");
        lock.setReferenceCounted(false);
        wakeLock = lock;
        ((NotificationManager) getSystemService("notification"))
                .createNotificationChannel(new NotificationChannel("ptt", "샘플무전 무전", 2));
        MediaSession session = new MediaSession(this, "ClinicPTT");
        session.setCallback(new MediaButtonCallback(this), mainHandler);
        // With no media button receiver, buttons reach this service only through the session
        // callback while the session is active.
        session.setMediaButtonReceiver(null);
        session.setPlaybackToLocal(voiceAttributes());
        mediaSession = session;
        // Foreground type 130 combines media playback (2) and microphone (128). The notification
        // id matches updateMediaSession's notify, so that call replaces this notification.
        startForeground(4330, createNotification(), 130);
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction("android.intent.action.SCREEN_OFF");
        screenFilter.addAction("android.intent.action.SCREEN_ON");
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 33) {
            // Receiver flag 4 is RECEIVER_NOT_EXPORTED, which API 33 and above require in some
            // form. Older versions use the plain overload.
            registerReceiver(screenReceiver, screenFilter, 4);
        } else {
            registerReceiver(screenReceiver, screenFilter);
        }
        if (sdk >= 33) {
            registerReceiver(headsetReceiver, new IntentFilter("android.media.AUDIO_BECOMING_NOISY"), 4);
        } else {
            registerReceiver(headsetReceiver, new IntentFilter("android.media.AUDIO_BECOMING_NOISY"));
        }
        AudioManager audioManager = this.audio;
        if (audioManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("audio");
            throw null;
        }
        audioManager.registerAudioDeviceCallback(audioDeviceCallback, mainHandler);
        (connectivityManager = (ConnectivityManager) getSystemService("connectivity"))
                .registerDefaultNetworkCallback(this.networkCallback);
    }

    @Override
    public final void onDestroy() {
        Map payload = Maps.EMPTY;
        // shutdownDone and reconnectAllowed are set first, so the teardown calls below neither
        // repost the notification nor schedule a reconnect.
        shutdownDone = true;
        reconnectAllowed = false;
        reconnectDeadline = 0L;
        socketToken = "";
        socketUrl = "";
        AudioManager manager = this.audio;
        if (manager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("audio");
            throw null;
        }
        manager.unregisterAudioDeviceCallback(audioDeviceCallback);
        ConnectivityManager connectivity = this.connectivityManager;
        if (connectivity == null) {
            Intrinsics.throwUninitializedPropertyAccessException("connectivity");
            throw null;
        }
        connectivity.unregisterNetworkCallback(networkCallback);
        routeLabelHolder.setLabel("");
        Http1Codec cue = this.mediaButtonCue;
        if (cue == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mediaButtonCue");
            throw null;
        }
        cue.stopPlayback();
        resetVoiceCall();
        probeRecording = lastReceived = EmptyLists.INSTANCE;
        lastSpeaker = "";
        replyDeadline = 0L;
        replyTarget = "";
        replyName = "";
        mainHandler.removeCallbacks(pollRunnable);
        // The floor release and "shift.end" are sent before the socket is closed with code 1000,
        // because sendEvent drops messages once the socket is gone.
        releaseFloor(true);
        sendEvent("shift.end", payload);
        stopReplay();
        WebSocket socket = this.socketConnection;
        if (socket != null) {
            socket.close(1000, "shift ended");
        }
        this.socketConnection = null;
        shiftActive = false;
        connected = false;
        abandonAudioFocus();
        PowerManager.WakeLock lock = this.wakeLock;
        if (lock == null) {
            Intrinsics.throwUninitializedPropertyAccessException("wake");
            throw null;
        }
        if (lock.isHeld()) {
            PowerManager.WakeLock heldLock = this.wakeLock;
            if (heldLock == null) {
                Intrinsics.throwUninitializedPropertyAccessException("wake");
                throw null;
            }
            heldLock.release();
        }
        MediaSession session = this.mediaSession;
        if (session != null) {
            session.setActive(false);
        }
        MediaSession current = this.mediaSession;
        if (current != null) {
            current.release();
        }
        this.mediaSession = null;
        // unregisterReceiver throws if a receiver is not registered. Catching here lets the rest
        // of teardown run.
        try {
            unregisterReceiver(headsetReceiver);
            unregisterReceiver(screenReceiver);
        } catch (Exception e) {
        }
        // The app receives the close reason set by onConnectionLost if there was one, and an empty
        // payload otherwise.
        String message = disconnectMessage;
        if (message != null) {
            payload = Collections.singletonMap("message", message);
        }
        postEvent("disconnected", payload);
        instance = null;
        httpClient.dispatcher().executorService().shutdown();
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // Every branch returns 2 (START_NOT_STICKY), so the system does not recreate the service
        // after killing it. STOP also blocks reconnects before stopping.
        if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, "STOP")) {
            reconnectAllowed = false;
            stopSelf();
            return 2;
        }
        // The notification toggle uses the same hardware-held, silence-auto-stop request as
        // handleAction START, and does nothing when off shift.
        if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, "TOGGLE")) {
            if (shiftActive) {
                if (requesting) {
                    releaseFloor(true);
                    return 2;
                }
                requestFloor(target, UUID.randomUUID().toString(), true, false, true);
            }
            return 2;
        }
        String url;
        if (intent != null) {
            url = intent.getStringExtra("url");
        } else {
            url = null;
        }
        String token;
        if (intent != null) {
            token = intent.getStringExtra("token");
        } else {
            token = null;
        }
        // A new session needs both url and token. Any other intent, including a null one, stops
        // the service.
        if (url != null && token != null) {
            // The old socket is detached before closing, so its teardown and the resets below do
            // not send on it. All call, reply, talk and replay state is cleared before the new
            // options are read.
            WebSocket previousSocket = this.socketConnection;
            this.socketConnection = null;
            if (previousSocket != null) {
                previousSocket.close(1000, "reconnect");
            }
            routeLabelHolder.setLabel("");
            Http1Codec cue = this.mediaButtonCue;
            if (cue == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mediaButtonCue");
                throw null;
            }
            cue.stopPlayback();
            clearPendingCalls();
            resetVoiceCall();
            probeRecording = lastReceived = EmptyLists.INSTANCE;
            lastSpeaker = "";
            replyDeadline = 0L;
            replyTarget = "";
            replyName = "";
            resetTalkState();
            stopReplay();
            connected = false;
            shiftActive = false;
            disconnectMessage = null;
            speakerOnly = intent.getBooleanExtra("speaker", false);
            String requestedTarget;
            // Test mode forces the "TEST" target. Otherwise the extra is used, defaulting to
            // "ALL".
            if (testMode = intent.getBooleanExtra("testMode", false)) {
                requestedTarget = "TEST";
            } else {
                requestedTarget = intent.getStringExtra("target");
                if (requestedTarget == null) {
                    requestedTarget = "ALL";
                }
            }
            this.target = requestedTarget;
            instant = false;
            receiveBoost = intent.getBooleanExtra("receiveBoost", true);
            receiveVolume = NumberUtil.clampFloat(intent.getFloatExtra("receiveVolume", 1.0F));
            headsetEnabled = intent.getBooleanExtra("headsetEnabled", true);
            backgroundButtonVerified = false;
            headsetButtonTracker.pending = intent.getBooleanExtra("headsetHold", false);
            String buttonModeExtra = intent.getStringExtra("buttonMode");
            if (buttonModeExtra == null) {
                if (headsetButtonTracker.pending) {
                    buttonModeExtra = "hold";
                } else {
                    buttonModeExtra = "gesture";
                }
            }
            buttonMode = buttonModeExtra;
            chineseInterpreter = intent.getBooleanExtra("chineseInterpreter", false);
            String radioGroupExtra = intent.getStringExtra("radioGroup");
            radioGroup = radioGroupExtra == null ? "DESK" : radioGroupExtra;
            String callsignExtra = intent.getStringExtra("callsign");
            callsign = callsignExtra == null ? "직원" : callsignExtra;
            // Keeps the raw request in diagnosticRequested, so setDiagnosticAllowed can turn the
            // mode on later without a new intent.
            diagnosticMode = (diagnosticRequested = intent.getBooleanExtra("diagnosticMode", false)) && diagnosticAllowed;
            vibration = intent.getBooleanExtra("vibration", true);
            screenOffReceive = intent.getBooleanExtra("screenOffReceive", true);
            speakerFallback = intent.getBooleanExtra("speakerFallback", true);
            replySeconds = NumberUtil.clampInt(intent.getIntExtra("replySeconds", 8), 0, 15);
            SharedPreferences prefs = getSharedPreferences("ptt", 0);
            remoteKey = prefs.getInt("remoteKey", -1);
            String storedDescriptor = prefs.getString("remoteDescriptor", "");
            remoteDescriptor = storedDescriptor != null ? storedDescriptor : "";
            socketUrl = url;
            socketToken = token;
            reconnectAllowed = true;
            retryBackoff.attempts = 0;
            reconnecting = false;
            PowerManager.WakeLock lock = this.wakeLock;
            if (lock == null) {
                Intrinsics.throwUninitializedPropertyAccessException("wake");
                throw null;
            }
            // The wake lock times out after 12 hours, 43,200,000 ms, even without onDestroy.
            lock.acquire(43200000L);
            connectSocket();
            mainHandler.removeCallbacks(pollRunnable);
            mainHandler.post(pollRunnable);
            return 2;
        }
        stopSelf();
        return 2;
    }

    public final void connectSocket() {
        // Does nothing after shutdown or when reconnects are off. The notification is refreshed
        // before connecting, since the pending deadline is cleared.
        if (reconnectAllowed && !shutdownDone) {
            reconnectDeadline = 0L;
            connectStartedAt = SystemClock.elapsedRealtime();
            updateMediaSession();
            try {
                String url = this.socketUrl;
                // drop trailing slashes, then switch the scheme to its websocket form
                int end = url.length();
                while (end > 0 && url.charAt(end - 1) == '/') {
                    end--;
                }
                CharSequence trimmed = url.subSequence(0, end);
                String endpoint = StringsKt.replaceAll(StringsKt.replaceAll(trimmed.toString(), "https://", "wss://"), "http://", "ws://");
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(endpoint + "/socket");
                socketConnection = httpClient.newWebSocket(requestBuilder.build(), new ServiceHook(27, this));
            } catch (Exception e) {
                onConnectionLost(null);
            }
        }
    }

    /**
     * Runs only on shift or in diagnostic mode, with no open request, voice call or mic test, and
     * with a headset route. A second call during a local replay stops it. Live receive blocks
     * replay because replayPlayback is then non-null but not a replay.
     */
    public final void startLocalReplay(List items, String source) {
        if ((shiftActive || diagnosticMode) && !requesting) {
            VoiceRecognizer recognizer = this.voiceCallRecognizer;
            if (recognizer == null) {
                Intrinsics.throwUninitializedPropertyAccessException("recognizer");
                throw null;
            }
            if (!recognizer.listening) {
                AudioProbe probe = this.micProbe;
                if (probe == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("probe");
                    throw null;
                }
                if (!probe.testing && hasHeadsetRoute()) {
                    AudioQueue active = this.replayPlayback;
                    if (active != null && active.replay) {
                        stopReplay();
                        postEvent("replay.ended", Maps.EMPTY);
                        return;
                    }
                    if (active == null) {
                        // An empty list plays the NACK tone and says there is nothing to replay.
                        // Otherwise the track starts and a separate thread queues the items.
                        if (items.isEmpty()) {
                            playTone(26);
                            postEvent("notice", Collections.singletonMap("message", "다시 들을 음성이 없습니다."));
                            return;
                        }
                        try {
                            startPlayback(UUID.randomUUID().toString(), true);
                            AudioQueue started = this.replayPlayback;
                            if (started != null) {
                                postEvent("replay.started", Collections.singletonMap("speaker", source));
                                Threads.start("PTT local replay", new PlayStartAction(0, items, started));
                            }
                        } catch (Exception e) {
                            postEvent("notice", Collections.singletonMap("message", "이어셋 연결과 수신 음량을 확인해 주세요."));
                            stopReplay();
                        }
                    }
                }
            }
        }
    }

    /**
     * Refused while a request is open, during a voice call or mic test, or without a headset
     * route. If audio is playing, only a hardware-held press hears a NACK tone, and the request is
     * not made.
     */
    public final void requestFloor(String target, String requestId, boolean hardwareHeld, boolean reply, boolean silenceAutoStop) {
        if ((shiftActive || diagnosticMode) && !requesting) {
            VoiceRecognizer recognizer = this.voiceCallRecognizer;
            if (recognizer == null) {
                Intrinsics.throwUninitializedPropertyAccessException("recognizer");
                throw null;
            }
            if (!recognizer.listening) {
                AudioProbe probe = this.micProbe;
                if (probe == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("probe");
                    throw null;
                }
                if (!probe.testing && hasHeadsetRoute()) {
                    if (replayPlayback == null) {
                        requesting = true;
                        this.requestHardwareHeld = hardwareHeld;
                        this.requestId = requestId;
                        talkStartedAt = SystemClock.elapsedRealtime();
                        this.silenceAutoStop = silenceAutoStop;
                        // Inside the reply window a reply goes to replyTarget, even in test mode;
                        // otherwise test mode forces "TEST".
                        if (reply && replyDeadline > SystemClock.elapsedRealtime()) {
                            target = replyTarget;
                        } else if (testMode) {
                            target = "TEST";
                        }
                        activeTarget = target;
                        String targetLabel;
                        if (StringsKt.startsWith(activeTarget, "USER:", false)) {
                            targetLabel = replyName;
                        } else {
                            targetLabel = ConsultCategories.labelForCode(activeTarget);
                        }
                        // The app sees talk.started before the server gets floor.request, and both
                        // carry the same requestId.
                        postEvent("talk.started", Maps.mapOf(new KeyValue("requestId", requestId), new KeyValue("hardwareHeld", hardwareHeld),
                                new KeyValue("activeTarget", activeTarget), new KeyValue("silenceAutoStop", this.silenceAutoStop),
                                new KeyValue("targetLabel", targetLabel)));
                        updateMediaSession();
                        KeyValue[] pairs = new KeyValue[3];
                        pairs[0] = new KeyValue("target", activeTarget);
                        pairs[1] = new KeyValue("requestId", requestId);
                        pairs[2] = new KeyValue("instant", instant);
                        sendEvent("floor.request", Maps.mapOf(pairs));
                        return;
                    }
                    if (hardwareHeld) {
                        playTone(26);
                    }
                }
            }
        }
    }

    /**
     * Without force, a hardware-held request is kept, so only a forced call ends it. The ids are
     * read before resetTalkState clears them.
     */
    public final void releaseFloor(boolean force) {
        if (!this.requestHardwareHeld || force) {
            String session = this.sessionId;
            String request = this.requestId;
            boolean wasHardwareHeld = this.requestHardwareHeld;
            resetTalkState();
            // floor.release is sent only if a session or request id existed, so releasing an idle
            // state sends nothing. Ending a hardware hold plays tone 25 (TONE_PROP_ACK).
            if (session.length() > 0 || request.length() > 0) {
                sendEvent("floor.release", Maps.mapOf(new KeyValue("sessionId", session), new KeyValue("requestId", request)));
            }
            if (wasHardwareHeld) {
                playTone(25);
            }
        }
    }

    /**
     * Bumping the generation lets ClickGate tell work started before this reset from later work.
     */
    public final void resetTalkState() {
        ClickGate gate = this.clickGate;
        gate.generation++;
        gate.active = false;
        gate.onStop.invoke();
        hardwareHeld = false;
        boolean wasRequesting = this.requesting;
        this.requesting = false;
        requestHardwareHeld = false;
        transmitting = false;
        silenceAutoStop = false;
        AudioRecord recorder = this.audioRecord;
        this.audioRecord = null;
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (Exception e) {
            }
        }
        sessionId = "";
        requestId = "";
        // When nothing is playing, a delayed task is posted 220 ms later.
        if (replayPlayback == null) {
            mainHandler.postDelayed(new DelayedStartTask(this, 2), 220L);
        }
        updateMediaSession();
        // talk.ended is posted only when a request was open, so repeated resets post it once.
        if (wasRequesting) {
            postEvent("talk.ended", Maps.EMPTY);
        }
    }

    /**
     * Drops every pending call and the selection, and resets the answer timer so a half-counted
     * press sequence cannot answer a later call.
     */
    public final void clearPendingCalls() {
        pendingCalls.clear();
        selectedCallId = "";
        pendingCallObject = null;
        callAnswerTimer.reset();
    }

    /**
     * Focus is given up only if it was granted. The communication device is then cleared and the
     * mode returns to 0 (MODE_NORMAL). Failures are swallowed, so teardown paths can call this
     * freely.
     */
    public final void abandonAudioFocus() {
        try {
            AudioFocusRequest focus = this.manualFocus;
            if (focus != null) {
                AudioManager manager = this.audio;
                if (manager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("audio");
                    throw null;
                }
                manager.abandonAudioFocusRequest(focus);
            }
            this.manualFocus = null;
            AudioManager manager = this.audio;
            if (manager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("audio");
                throw null;
            }
            manager.clearCommunicationDevice();
            AudioManager current = this.audio;
            if (current == null) {
                Intrinsics.throwUninitializedPropertyAccessException("audio");
                throw null;
            }
            current.setMode(0);
        } catch (Exception e) {
        }
    }

    /**
     * Dropped in test mode, off shift or while disconnected, so call answers never reach the
     * server in those states.
     */
    public final void respondToRadio(String callId, String action, int version, String outcome) {
        if (shiftActive && !testMode && connected) {
            KeyValue[] pairs = new KeyValue[4];
            pairs[0] = new KeyValue("callId", callId);
            pairs[1] = new KeyValue("action", action);
            pairs[2] = new KeyValue("version", version);
            pairs[3] = new KeyValue("outcome", outcome);
            sendEvent("radio.respond", Maps.mapOf(pairs));
        }
    }

    /**
     * The cue is stopped and mode 3 (MODE_IN_COMMUNICATION) is set before devices are listed. The
     * headset chosen is the first available device whose type is Bluetooth SCO, BLE, wired, USB or
     * wired headphones; the order of the type list does not set priority.
     */
    public final AudioDeviceInfo selectCommunicationDevice() {
        Http1Codec cue = this.mediaButtonCue;
        if (cue == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mediaButtonCue");
            throw null;
        }
        cue.stopPlayback();
        AudioManager manager = this.audio;
        if (manager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("audio");
            throw null;
        }
        manager.setMode(3);
        AudioManager current = this.audio;
        if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("audio");
            throw null;
        }
        List<AudioDeviceInfo> devices = current.getAvailableCommunicationDevices();
        AudioDeviceInfo target = null;
        for (AudioDeviceInfo candidate : devices) {
            if (CollectionUtils.listOf(new Integer[]{7, 26, 3, 22, 4}).contains(candidate.getType())) {
                target = candidate;
                break;
            }
        }
        boolean speakerOnly = this.speakerOnly;
        // With no headset and no speaker allowed, the user message is thrown as an IllegalStateException.
        if (!speakerOnly && target == null && !speakerFallback) {
            ThrowHelpers.throwIllegalStateWithMessage("이어셋을 연결하거나 스피커 재생을 켜 주세요.");
            return null;
        }
        // Speaker-only always routes to the built-in speaker (type 2), even when a headset is
        // present.
        if (speakerOnly) {
            target = null;
        }
        if (target == null) {
            for (AudioDeviceInfo candidate : devices) {
                if (candidate.getType() == 2) {
                    target = candidate;
                    break;
                }
            }
        }
        if (target != null) {
            AudioManager routeManager = this.audio;
            if (routeManager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("audio");
                throw null;
            }
            // Focus (AUDIOFOCUS_GAIN_TRANSIENT, builder value 2) is requested only once per held
            // route, and a result other than 1 (GRANTED) throws. Mode 3 stays set when this
            // throws, so callers call abandonAudioFocus on failure.
            if (routeManager.setCommunicationDevice(target)) {
                if (manualFocus == null) {
                    AudioFocusRequest request = new AudioFocusRequest.Builder(2).setAudioAttributes(voiceAttributes())
                            .setOnAudioFocusChangeListener(audioFocusListener, mainHandler).build();
                    AudioManager focusManager = this.audio;
                    if (focusManager == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("audio");
                        throw null;
                    }
                    if (focusManager.requestAudioFocus(request) != 1) {
                        ThrowHelpers.throwIllegalStateWithMessage("Audio focus unavailable");
                        return null;
                    }
                    manualFocus = request;
                }
                postEvent("audio.route", Collections.singletonMap("route", currentRouteLabel()));
                return target;
            }
        }
        ThrowHelpers.throwIllegalStateWithMessage("Audio route unavailable");
        return null;
    }

    /**
     * The label follows the current communication device: the phone speaker, a Bluetooth headset
     * (types 7 and 26) or a wired headset (3, 22 and 4). Without such a device it is the phone
     * speaker when speakerOnly is set, and otherwise says headset automatically, or the phone
     * speaker.
     */
    public final String currentRouteLabel() {
        AudioManager manager = this.audio;
        Integer type = null;
        if (manager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("audio");
            throw null;
        }
        AudioDeviceInfo communicationDevice = manager.getCommunicationDevice();
        if (communicationDevice != null) {
            type = communicationDevice.getType();
        }
        if (type != null && type.intValue() == 2) {
            return "휴대폰 스피커";
        }
        if (type != null && (type.intValue() == 7 || type.intValue() == 26)) {
            return "블루투스 이어셋";
        }
        if (type != null && (type.intValue() == 3 || type.intValue() == 22 || type.intValue() == 4)) {
            return "유선 이어셋";
        }
        if (speakerOnly) {
            return "휴대폰 스피커";
        }
        return "이어셋 자동 / 휴대폰 스피커";
    }

    /**
     * T is inferred as an unchecked type at the call site, so a checked exception is rethrown
     * without being declared. The return type only lets callers write "throw".
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
