/*
 * A single Runnable type stands in for several small deferred actions. The kind chosen at
 * construction selects what run does with target: prefetch the default font manager, stop
 * playback, stop a recorder, clear presence, emit lifecycle pause/stop events, release a tone
 * generator, or, for any other kind, invoke an Action. target must be of the type its kind
 * expects, or run throws ClassCastException.
 */
package unnamed;

import android.media.ToneGenerator;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public DispatchRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                ((FontLoader)target).engine.flutterJNI.prefetchDefaultFontManager();
                break;
            case 1:
                ((Http1Codec)target).stopPlayback();
                break;
            case 2:
                ((VoiceRecorder)target).stop();
                break;
            case 3:
                ((Presence)target).setPresent(false);
                break;
            // ON_PAUSE is sent only when nothing is resumed. ON_STOP needs both zero started
            // components and pausedPending, which is set just above or by an earlier run, so the
            // stop never comes without a recorded pause.
            case 4: {
                LifecycleTracker realThis = (LifecycleTracker)target;
                EventRegistry registry = realThis.registry;
                if (realThis.resumedCount == 0) {
                    realThis.pausedPending = true;
                    registry.handleEvent(LifecycleEvent.ON_PAUSE);
                }
                if (realThis.startedCount == 0 && realThis.pausedPending) {
                    registry.handleEvent(LifecycleEvent.ON_STOP);
                    realThis.stopPending = true;
                }
                break;
            }
            case 5: {
                ToneGenerator toneGenerator = (ToneGenerator)target;
                toneGenerator.release();
                break;
            }
            default: {
                Action action = (Action)target;
                action.invoke();
                break;
            }
        }
    }
}
