/*
 * Small HTTP helpers: contentLength parses the Content-Length header leniently, and the other
 * methods forward straight to okhttp3.internal.Util.
 */
package unnamed;

import java.net.Socket;
import java.util.List;

/**
 * OkHttp's Util helpers.
 */
public final class Util {
    /** The Content-Length header, or -1 if absent or not a number. */
    public static long contentLength(ErrorResponse response) {
        String value = ErrorResponse.header(response, "Content-Length");
        if (value == null) {
            return -1L;
        }
        // A non-numeric value such as "abc" gives -1, the same as a missing header, while a
        // negative number such as "-5" comes back as -5.
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return -1L;
        }
    }

    public static void closeQuietly(Socket socket) {
        okhttp3.internal.Util.closeQuietly(socket);
    }

    public static List immutableListOf(Object... elements) {
        return okhttp3.internal.Util.immutableListOf(elements);
    }

    public static List toImmutableList(List list) {
        return okhttp3.internal.Util.toImmutableList(list);
    }
}
