package unnamed;

import android.media.AudioManager;

/**
 * Audio focus of one cue-tone playback: a loss stops the tone unless a later playback has begun.
 */
public final class FocusChangeListener implements AudioManager.OnAudioFocusChangeListener {
    public final Http1Codec codec;
    public final int generation;

    public FocusChangeListener(Http1Codec codec, int generation) {
        this.codec = codec;
        this.generation = generation;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        if (focusChange < 0 && codec.state == generation) {
            codec.stopPlayback();
        }
    }
}
