package unnamed;

import android.media.AudioManager;

import com.elvimex.clinic_ptt.PttService;

/**
 * Losing focus (-1) or losing it for a while (-2, a phone call for example) while audio is in use
 * interrupts that use. Ducking (-3), and a loss while focus is only kept for a moment after a tone,
 * are let be. So is a voice call, whose recogniser may take focus itself and reports its own errors.
 */
public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final PttService service;

    public AudioFocusListener(PttService service) {
        this.service = service;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        PttService service = this.service;
        if ((focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
                && (service.requesting || service.replayPlayback != null || service.micProbe.testing)) {
            service.onMediaFailed("다른 앱이 오디오를 사용해 무전 오디오를 멈췄습니다.");
        }
    }
}
