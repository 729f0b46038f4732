/*
 * Connects media session callbacks to PttService. onMediaButtonEvent extracts the KeyEvent from
 * the intent and returns the service's result, or false when there is none. Play always goes to
 * handleMediaControl, and stop always sends the STOP talk action. Pause sends STOP only when no
 * headset is found and the service is requesting, and otherwise goes to handleMediaControl. Skip
 * next and skip previous send VOICE and REPLAY only when no headset is found; with a headset they
 * do nothing.
 */
package unnamed;

import android.content.Intent;
import android.media.session.MediaSession;
import android.os.Build;
import android.os.Parcelable;
import android.view.KeyEvent;

import com.elvimex.clinic_ptt.PttService;

public final class MediaButtonCallback extends MediaSession.Callback {
    public final PttService service;

    @Override
    public final boolean onMediaButtonEvent(Intent intent) {
        KeyEvent key;
        intent.getClass();
        // From API 33 the extra is read through the helper. Older versions use the untyped getter
        // and an instanceof check, so a missing or wrongly typed extra yields null.
        if (Build.VERSION.SDK_INT >= 33) {
            key = (KeyEvent)MediaIntentCompat.getKeyEvent(intent);
        } else {
            Parcelable extra = intent.getParcelableExtra("android.intent.extra.KEY_EVENT");
            if (extra instanceof KeyEvent) {
                key = (KeyEvent)extra;
            } else {
                key = null;
            }
        }

        if (key != null) {
            return this.service.onKeyEvent(key);
        }
        return false;
    }

    @Override
    public final void onPause() {
        PttService service = this.service;
        // With a headset present, pause is always handled as a media control, even while a request
        // is in progress.
        if (HeadsetUtils.findHeadsetDevice(service) != null) {
            PttService.handleMediaControl(service);
        } else {
            if (service.requesting) {
                service.dispatchTalkAction(TalkAction.STOP);
            } else {
                PttService.handleMediaControl(service);
            }
        }
    }

    @Override
    public final void onPlay() {
        PttService.handleMediaControl(this.service);
    }

    @Override
    public final void onSkipToNext() {
        PttService service = this.service;
        if (HeadsetUtils.findHeadsetDevice(service) == null) {
            service.dispatchTalkAction(TalkAction.VOICE);
        }
    }

    @Override
    public final void onSkipToPrevious() {
        PttService service = this.service;
        if (HeadsetUtils.findHeadsetDevice(service) == null) {
            service.dispatchTalkAction(TalkAction.REPLAY);
        }
    }

    @Override
    public final void onStop() {
        this.service.dispatchTalkAction(TalkAction.STOP);
    }

    public MediaButtonCallback(PttService pttService) {
        this.service = pttService;
    }
}
