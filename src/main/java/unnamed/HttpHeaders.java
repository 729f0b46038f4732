package unnamed;

import java.net.HttpURLConnection;

import okhttp3.internal.http.StatusLine;

/**
 * OkHttp's HTTP header rules.
 */
public final class HttpHeaders {
    /** Whether the response has a body: never for HEAD, 1xx, 204 or 304 unless a length says so. */
    public static boolean hasBody(ErrorResponse response) {
        if (response.request.method.equals("HEAD")) {
            return false;
        }
        int code = response.code;
        if ((code < StatusLine.HTTP_CONTINUE || code >= 200) && code != HttpURLConnection.HTTP_NO_CONTENT
                && code != HttpURLConnection.HTTP_NOT_MODIFIED) {
            return true;
        }
        return Util.contentLength(response) != -1L
                || "chunked".equalsIgnoreCase(ErrorResponse.header(response, "Transfer-Encoding"));
    }
}
