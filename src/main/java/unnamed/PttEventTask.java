/*
 * Handles one event handed over by PttService and picks the work by mode: stopping a silent
 * transmission, reacting to a lost socket, taking in a received audio packet, or acting on a JSON
 * server message. Every branch first checks that the task's captured recorder, session or socket
 * is still the one held by the service, so a task queued for an older connection or capture does
 * nothing. Branches read and write the service's shared fields directly, such as sessionId,
 * requesting, replayPlayback and pendingCalls. JSON messages that finish with break are also
 * passed to service.handleServerMessage, while branches that return skip it.
 */
package unnamed;

import android.media.AudioDeviceInfo;
import android.media.AudioRecord;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.elvimex.clinic_ptt.PttService;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.WebSocket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//PttService 에서 넘겨받은 이벤트를 mode 에 따라 처리하는 작업
public final class PttEventTask implements Runnable {
    /**
     * Chooses the branch in run(); firstArg and secondArg are cast to the types that branch
     * expects.
     */
    public final int mode;
    public final PttService service;
    public final Object firstArg;
    public final Object secondArg;

    /**
     * Mode 0 expects an AudioRecord and a session id string, mode 1 a WebSocket and a nullable
     * ErrorResponse, and mode 2 a WebSocket and a byte array. Any other mode expects a
     * WebSocket and JSON text. Other types fail with ClassCastException in run().
     */
    public  PttEventTask(PttService service, Object firstArg, Object secondArg, int mode) {
        this.mode = mode;
        this.service = service;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public final void run() {
        // Only JSONException is caught here, and it is rethrown unwrapped; ClassCastException and
        // other runtime exceptions pass through as they are.
        try {
            switch (mode) {
                //침묵 시 송신 자동 정지 처리
                case 0: {
                    PttService service = this.service;
                    AudioRecord record = (AudioRecord)this.firstArg;
                    String sessionId = (String)this.secondArg;
                    // All three checks must hold: if capture was restarted or the session changed
                    // after this task was queued, the stale task must not end the newer
                    // transmission.
                    if (service.audioRecord == record && Intrinsics.areEqual(service.sessionId, sessionId) && service.silenceAutoStop) {
                        // The floor is released before the notice is posted, so the floor is
                        // already given up when the UI hears about it.
                        service.releaseFloor(true);

                        Map<String, String> eventData = Collections.singletonMap(
                                "message",
                                "3초간 말이 없어 송신을 마쳤습니다. 다시 말하려면 멀티버튼을 한 번 누르세요."
                        );

                        service.postEvent("notice", eventData);
                    }
                    return;
                }
                //소켓 연결이 끊겼을때 처리 로직
                case 1: {
                    PttService service = this.service;
                    WebSocket session = (WebSocket)this.firstArg;
                    ErrorResponse response = (ErrorResponse)this.secondArg;
                    // A close or failure reported for a socket that is no longer current is
                    // ignored, so it cannot tear down a newer connection.
                    if(service.socketConnection == session){
                        //401, 403 응답이면 인증 실패 코드 4001 을 넘긴다
                        Integer integer = CollectionUtils.listOf(new Integer[]{ 401 ,403 } ).contains(response != null ? response.code : null) ? 4001 :null;
                        service.onConnectionLost(integer);
                    }
                    return;
                }
                //수신 로직입니다
                case 2: {
                    PttService service = this.service;
                    WebSocket session = (WebSocket)this.firstArg;
                    byte[] packet = (byte[])this.secondArg;
                    // Packets from a replaced socket, with no replay queue, or for a closed queue
                    // are dropped without any reply.
                    if(service.socketConnection == session){
                        AudioQueue queue = service.replayPlayback;
                        if( queue != null){
                            //아직 종료되지 않은 세션이고 패킷 길이가 맞는지 확인
                            if( queue.closeMessage == null && packet.length == 984){
                                //헤더 매직 체크
                                String magic = new String(packet, 0 , 4 , CharsetHolder.CHARSET);
                                if(magic.equals("PTT1")){

                                    //헤더에 담긴 sessionId 검증
                                    ByteBuffer header = ByteBuffer.wrap(packet, 4, 16);
                                    // ByteBuffer reads big-endian by default, so bytes 4 to 11
                                    // give the most significant half of the UUID and bytes 12 to
                                    // 19 the least significant half.
                                    UUID uuid = new UUID(header.getLong(), header.getLong());
                                    String rcvSessionId = uuid.toString();

                                    // A frame tagged with another session's id is dropped, so
                                    // audio from an earlier or different talker never reaches this
                                    // queue.
                                    if(Intrinsics.areEqual(rcvSessionId, queue.sessionId)){
                                        //헤더 뒤의 오디오 데이터만 잘라낸다
                                        byte[] pcmFrame = ByteArrayUtil.copyOfRange(packet, 24, 984);
                                        // The cap bounds memory at 1000 frames of 960 bytes, about
                                        // 960,000 bytes; frames after that are still played but no
                                        // longer kept.
                                        if(queue.recordedFrames.size() < 1000){
                                            //최대 1000개까지 복사본을 보관
                                            queue.recordedFrames.add(Arrays.copyOf(pcmFrame ,pcmFrame.length ));
                                        }
                                        // Queue.offer returns false instead of blocking when the
                                        // playback queue cannot take the frame. The server is told
                                        // media.failed, replay stops, and the user gets a notice.
                                        if( !queue.pending.offer(pcmFrame)){ //재생 큐에 넣지 못하면 수신을 중단한다
                                            Map<String, String> eventData = Collections.singletonMap(
                                                    "sessionId",
                                                    queue.sessionId
                                            );

                                            service.sendEvent("media.failed", eventData);

                                            service.stopReplay();

                                            eventData = Collections.singletonMap(
                                                    "message",
                                                    "수신 네트워크가 2초 이상 지연되었습니다. 다음 교신을 다시 시도해 주세요."
                                            );

                                            service.postEvent("audio.interrupted", eventData);

                                        }
                                    }
                                }
                            }
                        }
                    }
                    return;
                }
                default: {
                    PttService service = this.service;
                    WebSocket session = (WebSocket)this.firstArg;
                    String messageStr = (String)this.secondArg;

                    // Messages from a socket that has already been replaced are ignored entirely,
                    // including handleServerMessage.
                    if(service.socketConnection != session){
                        return;
                    }

                    // Text that is not valid JSON throws JSONException here, which leaves run()
                    // through sneakyThrow.
                    JSONObject message = new JSONObject(messageStr);
                    String messageType = message.optString("type");

                    if(messageType != null) {
                        switch (messageType) {
                            case "floor.granted": {
                                // The grant is used only while a request is pending and its
                                // requestId matches; any other grant goes to the else branch and
                                // is handed back.
                                if (service.requesting && Intrinsics.areEqual(service.requestId, message.optString("requestId"))) {
                                    String floorSessionId = message.getString("sessionId");
                                    service.sessionId = floorSessionId;

                                    //최대 송신 시간은 1~20초 사이로 맞춘다
                                    long maxSeconds = message.optLong("maxSeconds", 20L);
                                    // Missing maxSeconds defaults to 20. For example, 30 is
                                    // clamped to 20 and gives 20000 ms, and 0 is raised to 1 and
                                    // gives 1000 ms.
                                    long talkSeconds = maxSeconds < 1L ? 1L : (maxSeconds > 20L ? 20L : maxSeconds);
                                    service.maxTalkMs = talkSeconds * 1000L;

                                    // When the gate is busy or we are already transmitting, the
                                    // grant still updates sessionId and maxTalkMs but starts
                                    // no new capture.
                                    if (!service.clickGate.active) {
                                        if (!service.transmitting) {
                                            // The session id is captured once, so the callbacks
                                            // handed to clickGate all refer to this grant even if
                                            // service.sessionId changes later.
                                            String sessionIdStr = service.sessionId;
                                            try {
                                                AudioDeviceInfo device = service.selectCommunicationDevice();
                                                PlayStartAction deviceReady = new PlayStartAction(1, service, device);
                                                PlayFunctionRef playFunctionRef = new PlayFunctionRef(1, service.mainHandlerWrapper, HandlerWrapper.class, "play", "play(Lkotlin/jvm/functions/Function0;)V", 0, 0);
                                                PlaybackControllerHolder talkStarter = new PlaybackControllerHolder(service, sessionIdStr, device, message);
                                                PlaybackFailureHandler playbackFailureHandler = new PlaybackFailureHandler(service, sessionIdStr);
                                                // clickGate receives, in order, the device-ready
                                                // action, a reference to the main handler's play,
                                                // the talk starter and the failure handler. The gate
                                                // then drives the capture start.
                                                service.clickGate.start(deviceReady, playFunctionRef, talkStarter, playbackFailureHandler);
                                            } catch (Exception exception) {
                                                // Any exception from choosing the device or wiring
                                                // the callbacks reports a media-prepare failure for
                                                // this session instead of reaching the socket
                                                // thread.
                                                PttService.onMediaPrepareFailed(service, sessionIdStr);
                                            }
                                        }
                                    }
                                    return;
                                } else {
                                    Map<String, String>  releaseMessage = Collections.singletonMap(
                                            "sessionId",
                                            message.getString("sessionId")
                                    );

                                    // An unexpected or stale grant is returned at once with
                                    // floor.release, so the server does not keep a floor this
                                    // client will not use.
                                    service.sendEvent("floor.release", releaseMessage);
                                    return;
                                }
                            }

                            case "floor.denied":
                            case "floor.revoked": {
                                // optString returns "" for a missing requestId, so a message
                                // without one only proceeds if service.requestId is also "".
                                if(!Intrinsics.areEqual(message.optString("requestId") , service.requestId)){
                                    return;
                                }

                                //요청 상태를 초기화하기 전에 송신권을 갖고 있었는지 기억해 둔다
                                boolean wasHeld = service.requestHardwareHeld;

                                // resetTalkState can clear requestHardwareHeld, which is why the
                                // flag was read into wasHeld before this call.
                                service.resetTalkState();

                                if(wasHeld){
                                    // Tone 25 is played when the reason is RELEASED or
                                    // MAX_DURATION; any other reason, including a missing one,
                                    // plays tone 26.
                                    int i = !CollectionUtils.listOf(new String[]{"RELEASED", "MAX_DURATION"}).contains(message.optString("reason")) ? 26 : 25;

                                    service.playTone(i);
                                }

                                break;
                            }
                            case "floor.reserved": {
                                // A matching reservation only records the session id and starts no
                                // capture; the message then goes on to handleServerMessage.
                                if(service.requesting && Intrinsics.areEqual(service.requestId ,message.optString("requestId") )){
                                    String sessionIdStr = message.getString("sessionId");
                                    service.sessionId = sessionIdStr;
                                } else {
                                    Map<String,String> releaseMessage = Collections.singletonMap(
                                            "sessionId",
                                            message.getString("sessionId")
                                    );

                                    // A reservation that does not match the pending request is
                                    // released, just like an unmatched grant.
                                    service.sendEvent("floor.release" , releaseMessage);
                                    return;
                                }

                                break;
                            }
                            case "shift.started": {
                                // When the client runs in test mode but the server does not
                                // confirm testMode, the service stops before the shift is marked
                                // active.
                                if(service.testMode && !message.optBoolean("testMode",false)){
                                    service.disconnectMessage = "서버의 테스트 모드를 확인하지 못했습니다.";
                                    service.stopSelf();
                                    return;
                                }

                                service.shiftActive = true;

                                PowerManager.WakeLock wakeLock = service.wakeLock;
                                if( wakeLock == null){
                                    Intrinsics.throwUninitializedPropertyAccessException("wake");
                                    throw null;
                                }

                                //근무 중 최대 12시간 동안 깨어 있도록 유지
                                wakeLock.acquire(12 * 60 * 60 * 1000L);
                                service.updateMediaSession();

                                // Without a headset, the communication device is selected and tone
                                // 25 is played, and a DelayedStartTask runs 250 ms later. Failures
                                // here are swallowed so the status updates below still run.
                                if(HeadsetUtils.findHeadsetDevice(service) == null) {
                                    try {
                                        service.selectCommunicationDevice();
                                        service.playTone(25);
                                        DelayedStartTask task = new DelayedStartTask(service , 1);
                                        service.mainHandler.postDelayed(task , 250);

                                    } catch (Exception exception) {
                                    }
                                }

                                // These calls run whether or not a headset was found, so
                                // availability, device status and state are published for every
                                // accepted shift start.
                                service.notifyAudioAvailable();
                                service.publishDeviceStatus(true);
                                service.publishState();

                                break;
                            }
                            case "session.closed": {
                                AudioQueue audioQueue = service.replayPlayback;
                                String queueSessionIdStr = audioQueue != null ? audioQueue.sessionId : null;

                                // optString never returns null, so when there is no replay queue
                                // the null id never matches and audioQueue is known to be non-null
                                // inside this branch.
                                if((Intrinsics.areEqual(queueSessionIdStr , message.optString("sessionId")))){
                                    //릴리즈 메시지인지 확인하고
                                    if(CollectionUtils.listOf(new String[]{"RELEASED" , "MAX_DURATION"}).contains(message.optString("reason"))){
                                        //종료 시각과 종료 메시지를 기록
                                        audioQueue.closedAt = SystemClock.elapsedRealtime();
                                        // Setting closeMessage makes mode 2 drop further packets
                                        // for this queue.
                                        audioQueue.closeMessage = message;

                                        String sendMessageStr = message.optString("replyTarget");
                                        // optString gives "" when replyTarget is absent, which
                                        // makes the length check below choose a deadline of 0.
                                        service.replyTarget =  sendMessageStr;

                                        String userIdStr = message.optString("replyName");

                                        service.replyName = userIdStr;
                                        //답장 대상과 답장 가능 시간이 있으면 답장 만료 시각을 계산
                                        long replyExpire;
                                        // For example, closedAt 100000 and replySeconds 5 give
                                        // 105000. A value of 0 means no reply window.
                                        if(service.replyTarget.length() > 0 && service.replySeconds > 0){
                                            replyExpire = audioQueue.closedAt + ( service.replySeconds * 1000L);
                                        } else {
                                            replyExpire = 0;
                                        }
                                        service.replyDeadline = replyExpire;
                                        return;
                                    } else {
                                        //그 외 종료 사유면 재생을 멈춘다
                                        service.stopReplay();
                                    }
                                } else {
                                    return;
                                }

                                break;
                            }
                            case "authenticated": {
                                //핸드쉐이킹이 끝나고 연결 성공
                                service.connected = true;
                                service.reconnecting = false;
                                // A successful handshake clears the retry counter, so the next
                                // disconnect starts backoff from its first attempt.
                                service.retryBackoff.attempts = 0;

                                //서버의 instantTalk 기능 지원 여부 확인
                                JSONObject capabilities = message.optJSONObject("capabilities");
                                // A missing capabilities object or a missing flag both leave
                                // instant off.
                                service.instant = capabilities != null && capabilities.optBoolean("instantTalk" ,false);

                                KeyValue audioReady = new KeyValue("audioReady", service.hasHeadsetRoute());
                                KeyValue testMode = new KeyValue("testMode", service.testMode);
                                KeyValue radioGroup = new KeyValue("group", service.radioGroup);
                                KeyValue callsign = new KeyValue("callsign", service.callsign);

                                List languageCodes;
                                if(service.chineseInterpreter){
                                    // The radio languages are ["zh"] when chineseInterpreter is
                                    // set and an empty list otherwise.
                                    languageCodes = CollectionUtils.listOf("zh");
                                } else {
                                    languageCodes = EmptyLists.INSTANCE;
                                }

                                KeyValue languages =  new KeyValue("languages" ,languageCodes);
                                KeyValue[] keyValueArray = {radioGroup,callsign,languages};
                                Map radioFields = Maps.mapOf(keyValueArray);

                                KeyValue radio = new KeyValue("radio" , radioFields);

                                KeyValue[] value = {audioReady ,testMode, radio};
                                // The resulting payload is nested: audioReady, testMode and a
                                // radio map that holds group, callsign and languages.
                                Map shiftStart = Maps.mapOf(value);

                                service.sendEvent("shift.start", shiftStart);

                                break;
                            }
                            case "radio.calls": {
                                String selectIdString = message.optString("userId");
                                LinkedHashMap<String, JSONObject> map = service.pendingCalls;

                                Set<String> callsKey = map.keySet();

                                //갱신 전 호출 목록을 보관해 새 호출이 있는지 비교한다
                                Set<String> ks = CollectionUtils.toSet(callsKey);
                                map.clear();

                                JSONArray callsJSON = message.optJSONArray("calls");
                                if(callsJSON != null){
                                    for(int i = 0 ; i < callsJSON.length() ; i ++){
                                        JSONObject object = callsJSON.getJSONObject(i);
                                        // Only calls addressed to this userId and not DONE are
                                        // kept, keyed by id; a repeated id keeps the later object
                                        // at the first position in LinkedHashMap order.
                                        if(Intrinsics.areEqual(object.optString("recipient_id"), selectIdString)
                                                && !Intrinsics.areEqual( object.optString("status" ) , "DONE" )){
                                            map.put(object.optString("id"),object);
                                        }
                                    }
                                }

                                // A selection that is still listed is kept. Otherwise exactly one
                                // call is selected automatically; for example, with two calls the
                                // selection becomes "" and the user must choose.
                                if (!map.containsKey(service.selectedCallId)) {
                                    String selectedId;
                                    if (map.size() == 1) {
                                        selectedId = (String) CollectionUtils.first(map.keySet());
                                    } else {
                                        selectedId = "";
                                    }

                                    service.selectedCallId = selectedId;
                                }

                                // Only when the list goes from empty to non-empty, and no floor
                                // request is pending, is an ongoing voice recognition stopped and
                                // reported inactive.
                                if (ks.isEmpty() && !map.isEmpty() && !service.requesting) {
                                    service.pressGesture.reset();
                                    VoiceRecognizer recognizer = service.voiceCallRecognizer;
                                    if (recognizer == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("recognizer");
                                        throw null;
                                    }

                                    if (recognizer.listening) {
                                        recognizer.stop();
                                        service.abandonAudioFocus();
                                        Map<String, Boolean> map1 = Collections.singletonMap("active", false);
                                        service.postEvent("voice.call", map1);
                                    }
                                }

                                //보류 중인 호출이 사라졌거나 버전이 바뀌었으면 초기화
                                JSONObject pendingCall = service.pendingCallObject;
                                if (pendingCall != null) {
                                    JSONObject currentCall = map.get(pendingCall.optString("id"));
                                    // The held call is dropped and its answer timer reset if the
                                    // call is gone or its version changed; for example, held
                                    // version 2 against incoming version 3 resets it.
                                    if (!(currentCall != null && currentCall.optInt("version") == pendingCall.optInt("version"))) {
                                        service.callAnswerTimer.reset();
                                        service.pendingCallObject = null;
                                    }
                                }

                                boolean hasNewCall = false;
                                Iterator<String> iterator = map.keySet().iterator();
                                while (iterator.hasNext()) {
                                    // Any id not seen before counts as new; for example, old {a}
                                    // and new {a, b} sets hasNewCall because of b.
                                    if (!ks.contains(iterator.next())) {
                                        hasNewCall = true;
                                        break;
                                    }
                                }

                                // The alert is skipped while requesting the floor or while
                                // replaying received audio. A vibration failure is swallowed so
                                // the tone still plays.
                                if (hasNewCall && !service.requesting && service.replayPlayback == null) {
                                    if (service.vibration) {
                                        try {
                                            Object sys = service.getSystemService("vibrator");
                                            Vibrator vibrator = (Vibrator)sys;
                                            // -1 is VibrationEffect.DEFAULT_AMPLITUDE, giving a 70
                                            // ms buzz at the device's default strength.
                                            vibrator.vibrate(VibrationEffect.createOneShot(70L, -1));
                                        } catch (Exception exception) {
                                        }
                                    }

                                    service.playTone(25);
                                }

                                String dstrString = service.selectedCallId;
                                Map<String, String> radioConfig = Collections.singletonMap("callId", dstrString);

                                // The selection is posted on every radio.calls message, even when
                                // it did not change.
                                service.postEvent("radio.selection", radioConfig);
                                break;
                            }
                            case "media.prepare": {
                                // Playback starts only if nothing is replaying, no floor request
                                // is pending, voice recognition is idle, the mic probe is not
                                // testing and a headset route exists. Any failed check falls
                                // through to media.failed below.
                                if (service.replayPlayback == null && !service.requesting) {
                                    VoiceRecognizer recognizer = service.voiceCallRecognizer;
                                    if (recognizer == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("recognizer");
                                        throw null;
                                    }

                                    if (!recognizer.listening) {
                                        AudioProbe probe = service.micProbe;
                                        if (probe == null) {
                                            Intrinsics.throwUninitializedPropertyAccessException("probe");
                                            throw null;
                                        }

                                        if (!probe.testing && service.hasHeadsetRoute()) {
                                            service.speaker = message.optString("speaker");
                                            service.receivingTarget = message.optString("target");
                                            if (service.vibration) {
                                                try {
                                                    Object sys = service.getSystemService("vibrator");
                                                    Vibrator vibrator = (Vibrator)sys;
                                                    vibrator.vibrate(VibrationEffect.createOneShot(70L, -1));
                                                } catch (Exception exception) {
                                                }
                                            }

                                            try {
                                                String prepareSessionId = message.getString("sessionId");
                                                // startPlayback is called before media.ready is
                                                // sent, so the server only hears ready once the
                                                // local replay has been set up.
                                                service.startPlayback(prepareSessionId, false);
                                                Map<String, String> readyMap = Collections.singletonMap("sessionId", message.getString("sessionId"));
                                                service.sendEvent("media.ready", readyMap);
                                                // The success path breaks, so handleServerMessage
                                                // still sees the prepare message; both failure paths
                                                // return and skip it.
                                                break;
                                            } catch (Exception exception) {
                                                // getString throws JSONException when sessionId is
                                                // missing, and inside this catch that exception
                                                // leaves run() without the notice being posted.
                                                Map<String, String> failedMap = Collections.singletonMap("sessionId", message.getString("sessionId"));
                                                service.sendEvent("media.failed", failedMap);
                                                service.stopReplay();
                                                Map<String, String> noticeMap = Collections.singletonMap("message", "출력 경로 준비에 실패했습니다.");
                                                service.postEvent("notice", noticeMap);
                                                return;
                                            }
                                        }
                                    }
                                }

                                //수신을 받을 수 없는 상태
                                Map<String, String> failConn = Collections.singletonMap("sessionId", message.getString("sessionId"));
                                service.sendEvent("media.failed", failConn);
                                return;
                            }
                            case "shift.ended": {
                                //근무 종료: 오디오 관련 상태를 모두 정리한다
                                service.routeLabelHolder.setLabel("");
                                Http1Codec cue = service.mediaButtonCue;
                                if (cue == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("mediaButtonCue");
                                    throw null;
                                }

                                cue.stopPlayback();
                                service.resetTalkState();
                                service.resetVoiceCall();
                                service.resetTalkState();
                                service.stopReplay();
                                // shiftActive is cleared before audio focus is dropped and the
                                // media session and state are published, so those updates see the
                                // ended shift.
                                service.shiftActive = false;
                                service.abandonAudioFocus();
                                service.updateMediaSession();
                                service.publishState();
                                break;
                            }
                            default:
                                break;
                        }
                    }

                    // Reached by every message that breaks out of the switch, including types that
                    // are not handled above.
                    service.handleServerMessage(message);
                    return;
                }
            }
        } catch (JSONException exception) {
            throw sneakyThrow(exception);
        }
    }

    //검사 예외를 감싸지 않고 그대로 다시 던진다
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At runtime the cast to T does nothing, so the original checked exception is thrown
        // unchanged. The RuntimeException return type only lets callers write throw
        // sneakyThrow(e), and the method never returns.
        throw (T) thrown;
    }
}
