package unnamed;

import java.util.concurrent.TimeUnit;

/**
 * OkHttp's duration check for the client builder.
 */
public final class qp {
    /** Seconds as whole milliseconds; ISE "name < 0", IAE "name too large." or "name too small.". */
    public static int b(String name, long seconds) {
        return okhttp3.internal.Util.checkDuration(name, seconds, TimeUnit.SECONDS);
    }
}
