package unnamed;

import okhttp3.Request;

/**
 * A request builder (OkHttp's Request.Builder). The int is only a merged-class id.
 */
public final class j0 {
    public final Request.Builder builder = new Request.Builder();

    public j0(int id) {
    }

    /** Sets the URL; ws: and wss: become http: and https:. Throws IAE on a bad URL. */
    public j0 n(String url) {
        builder.url(url);
        return this;
    }

    public Request a() {
        return builder.build();
    }
}
