package unnamed;

import com.elvimex.clinic_ptt.PttService;

/**
 * Runs after a short tone on the communication route (kind 1 the shift start tone, kind 2 the end
 * of a talk): when nothing uses audio any more, focus and the communication device are let go.
 */
public final class DelayedStartTask implements Runnable {
    public final PttService service;
    public final int kind;

    public DelayedStartTask(PttService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public final void run() {
        PttService service = this.service;
        if (!service.requesting && service.replayPlayback == null && !service.voiceCallRecognizer.listening
                && !service.micProbe.testing) {
            service.abandonAudioFocus();
        }
    }
}
