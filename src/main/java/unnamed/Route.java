/*
 * Pairs an address with the proxy and socket address used to reach it; routes serve as keys in the
 * failed-route set.
 */
package unnamed;

import java.net.InetSocketAddress;
import java.net.Proxy;

/**
 * One way to reach an address (OkHttp's Route): a proxy and a socket address.
 */
public final class Route {
    public final Address address;
    public final Proxy proxy;
    public final InetSocketAddress socketAddress;

    public Route(Address address, Proxy proxy, InetSocketAddress socketAddress) {
        this.address = address;
        this.proxy = proxy;
        this.socketAddress = socketAddress;
    }

    @Override
    public boolean equals(Object other) {
        // Equal routes share the very same Address instance and have equal proxy and socket
        // address.
        return other instanceof Route && ((Route) other).address == address
                && ((Route) other).proxy.equals(proxy) && ((Route) other).socketAddress.equals(socketAddress);
    }

    @Override
    public int hashCode() {
        return (address.hashCode() * 31 + proxy.hashCode()) * 31 + socketAddress.hashCode();
    }
}
