package unnamed;

import com.elvimex.clinic_ptt.PttService;

/**
 * Runs after a short tone on the communication route (kind 1 the shift start tone, kind 2 the end
 * of a talk; both act alike): when nothing uses audio any more, focus and the communication device
 * are let go.
 */
public final class DelayedStartTask implements Runnable {
    public final PttService service;

    public DelayedStartTask(PttService service, int kind) {
        this.service = service;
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
