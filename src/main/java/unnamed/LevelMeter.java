package unnamed;

/**
 * The receive boost: an automatic gain for 16-bit little-endian PCM, applied in place. The gain
 * drops at once when a chunk would clip and climbs back slowly, up to 4x.
 */
public final class LevelMeter {
    public double gain;

    /** The largest absolute sample among the first length bytes. */
    public static int peak(byte[] pcm, int length) {
        int peak = 0;
        for (int i = 0; i + 1 < length; i += 2) {
            peak = Math.max(peak, Math.abs((short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8))));
        }
        return peak;
    }

    public final void process(byte[] pcm) {
        int peak = Math.max(1, peak(pcm, pcm.length));
        // The target brings the chunk's peak to about 70 % of full scale.
        double target = Math.min(4.0, 23000.0 / peak);
        gain = target < gain ? target : gain + (target - gain) * 0.05;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            int sample = (int) Math.round((short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8)) * gain);
            sample = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample));
            pcm[i] = (byte) sample;
            pcm[i + 1] = (byte) (sample >> 8);
        }
    }
}
