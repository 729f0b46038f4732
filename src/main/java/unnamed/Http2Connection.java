package unnamed;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The parts of an HTTP/2 connection that refuse server pushes: the push policy (always refuse),
 * the frame writer, and the ids of pushed streams still pending.
 */
public final class Http2Connection {
    public enum PushObserver { CANCEL }

    public final PushObserver pushObserver = PushObserver.CANCEL;
    public final Http2Writer writer;
    public final Set<Integer> currentPushRequests = new LinkedHashSet<>();

    public Http2Connection(BufferedSink sink) {
        this.writer = new Http2Writer(sink);
    }
}
