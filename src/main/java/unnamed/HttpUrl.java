package unnamed;

import java.net.URI;

/**
 * An http or https URL (OkHttp's HttpUrl).
 */
public final class HttpUrl {
    public final String url;
    public final String scheme;
    public final boolean https;
    public final String host;
    public final int port;
    private final URI uri;

    public HttpUrl(String url) {
        this.url = url;
        this.uri = URI.create(url);
        this.scheme = uri.getScheme();
        this.https = "https".equalsIgnoreCase(scheme);
        this.host = uri.getHost();
        this.port = uri.getPort() != -1 ? uri.getPort() : https ? 443 : 80;
    }

    public String encodedPath() {
        String path = uri.getRawPath();
        return path == null || path.isEmpty() ? "/" : path;
    }

    /** Null when the URL has no query. */
    public String encodedQuery() {
        return uri.getRawQuery();
    }

    /** Scheme, host and any non-default port, with "/..." for the rest. */
    public String redact() {
        return scheme + "://" + host + (port != (https ? 443 : 80) ? ":" + port : "") + "/...";
    }

    public URI uri() {
        return uri;
    }

    @Override
    public String toString() {
        return url;
    }
}
