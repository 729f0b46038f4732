package unnamed;

import java.io.IOException;

/**
 * Encodes requests and decodes responses on one connection (OkHttp's ExchangeCodec).
 */
public interface ExchangeCodec {
    void writeRequest(Request request) throws IOException;

    Source openResponseBody(ErrorResponse response) throws IOException;

    void flushRequest() throws IOException;

    void cancel();

    void finishRequest() throws IOException;

    long reportedContentLength(ErrorResponse response) throws IOException;

    /** Null when expectContinue and the server answered 100. */
    ResponseBuilder readResponseHeaders(boolean expectContinue) throws IOException;

    RealConnection getConnection();
}
