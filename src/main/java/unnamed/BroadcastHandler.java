package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvimex.clinic_ptt.PttService;

/**
 * Kind 0 hears AUDIO_BECOMING_NOISY: the headset is gone, so audio in use stops rather than go on
 * through the speaker. Kind 1 hears SCREEN_ON and SCREEN_OFF. Both then re-publish the device
 * status, which also re-sends audio.available.
 */
public final class BroadcastHandler extends BroadcastReceiver {
    public final PttService service;
    public final int kind;

    public BroadcastHandler(PttService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        PttService service = this.service;
        if (kind == 1) {
            service.screenInteractive = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
        } else if (service.requesting || service.replayPlayback != null || service.voiceCallRecognizer.listening
                || service.micProbe.testing) {
            service.onMediaFailed("이어셋 연결이 끊겨 무전 오디오를 멈췄습니다.");
        }
        service.publishDeviceStatus(true);
    }
}
