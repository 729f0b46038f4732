package unnamed;

import java.io.IOException;

/**
 * The common part of an HTTP/1.1 response body (OkHttp's Http1ExchangeCodec.AbstractSource): once
 * the body is read or given up, the codec moves to state 6.
 */
public abstract class AbstractBodySource implements Source {
    public final Http1Codec codec;
    public boolean closed;

    protected AbstractBodySource(Http1Codec codec) {
        this.codec = codec;
    }

    /** Reads from the connection; a failure also retires the connection. */
    protected long readFromConnection(Buffer sink, long byteCount) throws IOException {
        try {
            return ((RealBufferedSource) codec.source).read(sink, byteCount);
        } catch (IOException e) {
            codec.getConnection().noNewExchanges();
            responseBodyComplete();
            throw e;
        }
    }

    protected void responseBodyComplete() {
        if (codec.state == 6) {
            return;
        }
        if (codec.state != 5) {
            throw new IllegalStateException("state: " + codec.state);
        }
        codec.state = 6;
    }

    // A body given up early leaves unread bytes on the socket, so the connection is retired.
    protected void abandon() {
        codec.getConnection().noNewExchanges();
        responseBodyComplete();
    }
}
