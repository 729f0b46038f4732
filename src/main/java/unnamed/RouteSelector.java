/*
 * Chooses the proxies an HTTP call may try for an address and reports whether any route is left to
 * try. The constructor settles the proxy list; nextProxyIndex marks how far through that list the
 * caller has gone, and failedRoutes also counts toward remaining routes.
 */
package unnamed;

import java.net.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import okhttp3.EventListener;

public final class RouteSelector {
    public final RealCall call;
    public List proxies;
    public int nextProxyIndex;
    public List pendingProxies;
    public final ArrayList failedRoutes;
    public final Address address;

    public RouteSelector(final Address address, final RealCall call, final EventListener eventListener) {
        call.getClass();
        this.address = address;
        this.call = call;
        final List list = EmptyLists.INSTANCE;
        this.proxies = list;
        this.pendingProxies = list;
        this.failedRoutes = new ArrayList<>();
        final HttpUrl url = address.url;
        url.getClass();
        final URI uri = url.uri();
        // A URI without a host, or a selector answer that is null or empty, falls back to a single
        // direct NO_PROXY entry.
        List selected;
        if (uri.getHost() == null) {
            selected = Util.immutableListOf(new Proxy[] { Proxy.NO_PROXY });
        }
        else {
            final List<Proxy> select = address.proxySelector.select(uri);
            if (select != null && !select.isEmpty()) {
                selected = Util.toImmutableList(select);
            }
            else {
                selected = Util.immutableListOf(new Proxy[] { Proxy.NO_PROXY });
            }
        }
        this.proxies = selected;
        this.nextProxyIndex = 0;
    }

    public final boolean hasMoreRoutes() {
        // Returns true while proxies remain past the index or failed routes are waiting; with two
        // proxies, the index at 2 and no failures, it returns false.
        return this.nextProxyIndex < this.proxies.size() || !this.failedRoutes.isEmpty();
    }
}
