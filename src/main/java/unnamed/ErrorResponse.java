package unnamed;

import okhttp3.Headers;

/**
 * An HTTP response (OkHttp's Response): its request, status code and headers. The websocket
 * listener wraps a real OkHttp response in one when a connection fails.
 */
public final class ErrorResponse {
    public final Request request;
    public final int code;
    public final Headers headers;

    public ErrorResponse(Request request, int code, Headers headers) {
        this.request = request;
        this.code = code;
        this.headers = headers;
    }

    /** A real OkHttp response's status code and headers; the request is not kept. */
    public ErrorResponse(okhttp3.Response response) {
        this(null, response.code(), response.headers());
    }

    /** The last value of the header, or null. */
    public static String header(ErrorResponse response, String name) {
        return response.headers.get(name);
    }
}
