package unnamed;

import java.io.IOException;

/**
 * An HTTP/2 stream was reset. errorCode is the error's ordinal + 1 (8 = REFUSED_STREAM, 9 = CANCEL).
 */
public final class StreamResetException extends IOException {
    public final int errorCode;

    public StreamResetException(int errorCode) {
        super("stream was reset: " + errorCode);
        this.errorCode = errorCode;
    }
}
