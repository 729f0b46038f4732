/*
 * Queued task that resets one HTTP/2 stream with code 9 through the connection's writer and then
 * removes the stream id from currentPushRequests under the connection's lock. The two constructors
 * set mode to 0 or 1, and both modes perform the same steps. Each run returns -1.
 */
package unnamed;

import java.io.IOException;
import java.util.List;

public final class StreamCancelTask extends QueuedTask {
    public final Http2Connection connection;
    public final int mode;
    public final int streamId;

    @Override
    public final long runTask() {
        switch (this.mode) {
            case 0:
                // A null check on the push observer; it throws NullPointerException before any
                // reset is written.
                this.connection.pushObserver.getClass();
                try {
                    this.connection.writer.rstStream(this.streamId, 9);
                    Http2Connection connection = this.connection;
                    // currentPushRequests is shared with other users of the connection, so it is
                    // only changed while holding the connection's lock.
                    synchronized(connection) {
                        connection.currentPushRequests.remove(this.streamId);
                    }
                } catch (IOException e) {}
                // -1 is returned whether or not the write succeeded.
                return -1L;
            default:
                this.connection.pushObserver.getClass();
                try {
                    this.connection.writer.rstStream(this.streamId, 9);
                    Http2Connection connection = this.connection;
                    synchronized(connection) {
                        connection.currentPushRequests.remove(this.streamId);
                    }
                } catch (IOException e) {}
                return -1L;
        }
    }

    public StreamCancelTask(String name, Http2Connection connection, int streamId, List requestHeaders, boolean inFinished) {
        super(name, true);
        this.mode = 0;
        this.connection = connection;
        this.streamId = streamId;
    }

    public StreamCancelTask(String name, Http2Connection connection, int streamId, List requestHeaders) {
        super(name, true);
        this.mode = 1;
        this.connection = connection;
        this.streamId = streamId;
    }
}
