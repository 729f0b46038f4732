package unnamed;

import okhttp3.Headers;
import okhttp3.Protocol;

/**
 * The parts of a response read so far (OkHttp's Response.Builder).
 */
public final class ResponseBuilder {
    public Protocol protocol;
    public int code = -1;
    public String message;
    public Headers headers;
    public Exchange exchange;
}
