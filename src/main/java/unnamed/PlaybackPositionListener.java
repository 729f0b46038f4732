package unnamed;

import android.media.AudioTrack;

/**
 * The cue tone's marker sits at its last sample, so reaching it ends the playback.
 */
public final class PlaybackPositionListener implements AudioTrack.OnPlaybackPositionUpdateListener {
    public final Http1Codec codec;

    public PlaybackPositionListener(Http1Codec codec) {
        this.codec = codec;
    }

    @Override
    public final void onMarkerReached(AudioTrack track) {
        codec.stopPlayback();
    }

    @Override
    public final void onPeriodicNotification(AudioTrack track) {
    }
}
