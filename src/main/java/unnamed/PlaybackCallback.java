package unnamed;

import com.elvimex.clinic_ptt.PttService;

import java.util.Collections;

/**
 * The end of an AudioWriter, on the main thread: kind 0 played to the end, kind 1 failed or
 * stalled. A playback that was already stopped or replaced is left alone.
 */
public final class PlaybackCallback implements Runnable {
    public final PttService service;
    public final AudioQueue queue;
    public final int kind;

    public PlaybackCallback(PttService service, AudioQueue queue, int kind) {
        this.service = service;
        this.queue = queue;
        this.kind = kind;
    }

    @Override
    public final void run() {
        PttService service = this.service;
        AudioQueue queue = this.queue;
        if (service.replayPlayback != queue) {
            return;
        }
        if (kind == 1) {
            service.onMediaFailed("수신 음성을 재생하지 못했습니다. 이어셋 연결을 확인해 주세요.");
            return;
        }
        // A live transmission heard to the end becomes the one that REPLAY plays again.
        if (!queue.replay) {
            service.lastReceived = queue.recordedFrames;
            service.lastSpeaker = service.speaker;
        }
        service.stopReplay();
        if (queue.replay) {
            service.postEvent("replay.ended", Collections.emptyMap());
        }
    }
}
