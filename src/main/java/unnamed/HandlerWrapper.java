package unnamed;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;

/**
 * Plays the talk-permit beep on the main handler and runs the talk start once the beep is over.
 * stop() cancels only that, since other work shares the handler.
 */
public final class HandlerWrapper {
    public final Handler handler;
    public ToneGenerator tone;
    public Runnable pending;

    public HandlerWrapper(Handler handler) {
        this.handler = handler;
    }

    /**
     * The beep is a 90 ms TONE_PROP_BEEP on the voice-call stream at volume 65, as PttService.playTone
     * plays; fn runs 160 ms later, so the beep is not captured. A tone that cannot play is skipped.
     */
    public final void play(Action fn) {
        stop();
        try {
            tone = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 65);
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, 90);
        } catch (RuntimeException e) {
            tone = null;
        }
        Runnable run = () -> {
            stop();
            fn.invoke();
        };
        pending = run;
        handler.postDelayed(run, 160L);
    }

    public final void stop() {
        Runnable run = this.pending;
        this.pending = null;
        if (run != null) {
            handler.removeCallbacks(run);
        }
        ToneGenerator generator = this.tone;
        this.tone = null;
        if (generator != null) {
            generator.release();
        }
    }
}
