package unnamed;

import java.io.ByteArrayOutputStream;

public final class ResponseDeliveryTask implements Runnable {
    public final int generation;
    public final ByteArrayOutputStream buffer;
    public final AudioProbe channel;
    public final AmplitudeSample event;

    @Override
    public final void run() {
        int generation = this.generation;
        AudioProbe channel = this.channel;
        ByteArrayOutputStream buffer = this.buffer;
        AmplitudeSample event = this.event;
        // A different generation means this delivery is stale. It is dropped without touching the
        // channel state.
        if (generation == channel.generation) {
            channel.lastCapture = null;
            channel.dispatching = false;
            byte[] chunk = buffer.toByteArray();
            chunk.getClass();
            // The flag passed with the chunk is true only when the sample amplitude is above 0.02.
            channel.handler.invoke(chunk, Boolean.valueOf(event.amplitude > 0.02f));
        }
    }

    public ResponseDeliveryTask(int generation, AudioProbe channel, ByteArrayOutputStream buffer, AmplitudeSample event) {
        this.generation = generation;
        this.channel = channel;
        this.buffer = buffer;
        this.event = event;
    }
}
