package unnamed;

import java.net.ProxySelector;

/**
 * Where to connect (OkHttp's Address): the URL and the proxy selector to ask.
 */
public final class Address {
    public final HttpUrl url;
    public final ProxySelector proxySelector;

    public Address(HttpUrl url, ProxySelector proxySelector) {
        this.url = url;
        this.proxySelector = proxySelector;
    }
}
