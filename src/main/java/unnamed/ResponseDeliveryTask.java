/*
 * Delivers one finished recording to the probe's handler as a byte array, together with whether
 * the peak amplitude exceeded 0.02.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

public final class ResponseDeliveryTask implements Runnable {
    public final int generation;
    public final ByteArrayOutputStream recording;
    public final AudioProbe probe;
    public final AmplitudeSample peak;

    @Override
    public final void run() {
        // A different generation means this delivery is stale. It is dropped without touching the
        // probe's state.
        if (generation == probe.generation) {
            // The probe's capture and dispatching state are cleared before the handler runs, so
            // the handler sees the probe as idle.
            probe.lastCapture = null;
            probe.dispatching = false;
            byte[] chunk = recording.toByteArray();
            chunk.getClass();
            // The threshold is strict: an amplitude of exactly 0.02 reports false, and 0.021
            // reports true.
            probe.handler.invoke(chunk, Boolean.valueOf(peak.amplitude > 0.02f));
        }
    }

    public ResponseDeliveryTask(int generation, AudioProbe probe, ByteArrayOutputStream recording, AmplitudeSample peak) {
        this.generation = generation;
        this.probe = probe;
        this.recording = recording;
        this.peak = peak;
    }
}
