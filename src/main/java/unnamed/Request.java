/*
 * Carries a request's method, URL and headers in final fields set only by the constructor.
 */
package unnamed;

import okhttp3.Headers;

/**
 * An HTTP request (OkHttp's Request).
 */
public final class Request {
    public final String method;
    public final HttpUrl url;
    public final Headers headers;

    public Request(String method, HttpUrl url, Headers headers) {
        this.method = method;
        this.url = url;
        this.headers = headers;
    }
}
