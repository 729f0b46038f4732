/*
 * Moves PCM byte chunks from the queue's pending collection into the AudioTrack until the queue is
 * marked done, or until a close message is set and every written unit has been played. A normal
 * exit posts a PlaybackCallback with 0 to the service's main handler; any exception inside the
 * loop posts one with 1 instead.
 */
package unnamed;

import android.media.AudioTrack;
import android.os.SystemClock;

import com.elvimex.clinic_ptt.PttService;

import java.util.concurrent.TimeUnit;

public final class AudioWriter implements Action {

    public final AudioQueue queue;
    public final AudioTrack track;
    public final PttService service;

    public AudioWriter(final AudioQueue audioQueue, final AudioTrack audioTrack, final PttService pttService) {
        this.queue = audioQueue;
        this.track = audioTrack;
        this.service = pttService;
    }

    @Override
    public final Object invoke() {
        final AudioQueue queue = this.queue;
        final AudioTrack track = this.track;
        final PttService service = this.service;
        // -16 is Process.THREAD_PRIORITY_AUDIO, applied to whichever thread runs invoke.
        android.os.Process.setThreadPriority(-16);
        // Running count of two-byte units handed to the track; the end check compares it with the
        // playback head.
        long n = 0L;
        final LevelMeter levelMeter = new LevelMeter();
        levelMeter.gain = 1.0;
        try {
            while (!queue.done) {
                // The 20 ms timeout lets the loop recheck done and the end conditions even when no
                // chunk arrives.
                final byte[] array = queue.pending.poll(20L, TimeUnit.MILLISECONDS);
                if (array != null) {
                    if (service.receiveBoost) {
                        levelMeter.process(array);
                    } else {
                        levelMeter.gain = 1.0;
                    }
                    int n2 = 0;
                    while (n2 < array.length && !queue.done) {
                        // Mode 0 is AudioTrack.WRITE_BLOCKING; a short write only advances n2, so
                        // the loop resumes at the unwritten offset. For example, a 960-byte chunk
                        // written at once adds 480 to n.
                        final int write = track.write(array, n2, array.length - n2, 0);
                        if (write <= 0) {
                            throw new IllegalStateException("Output failed");
                        }
                        n2 += write;
                        n += write / 2;
                    }
                } else {
                    // 스트림이 끝났고 써 넣은 프레임이 모두 재생되면 종료
                    if (queue.closeMessage != null
                            && ((long) track.getPlaybackHeadPosition() & 0xFFFFFFFFL) >= n) {
                        break;
                    }
                    // Once the end marker is set, playback that stays unfinished for more than 4 s
                    // past closedAt fails instead of waiting forever.
                    if (queue.closeMessage != null && SystemClock.elapsedRealtime() - queue.closedAt > 4000L) {
                        throw new IllegalStateException("Output stalled");
                    }
                }
            }
            service.mainHandler.post(new PlaybackCallback(service, queue, 0));
        } catch (Exception ex) {
            service.mainHandler.post(new PlaybackCallback(service, queue, 1));
        }
        return UnitValue.INSTANCE;
    }
}
