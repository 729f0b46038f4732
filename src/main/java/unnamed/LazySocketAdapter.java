/*
 * Defers building the real socket adapter until a socket the factory matches reaches
 * getSelectedProtocol or configureTls. That first match creates the delegate, and every later call
 * reuses it. Before a delegate exists, protocol lookup returns null and TLS setup does nothing.
 */
package unnamed;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.SSLSocket;

/**
 * Builds its adapter from the first socket its factory accepts (OkHttp's DeferredSocketAdapter).
 */
public final class LazySocketAdapter implements SocketAdapter {
    public interface Factory {
        boolean matchesSocket(SSLSocket socket);

        SocketAdapter create(SSLSocket socket);
    }

    public final Factory factory;
    private SocketAdapter delegate;

    public LazySocketAdapter(Factory factory) {
        this.factory = factory;
    }

    @Override
    public boolean isSupportedPlatform() {
        return true;
    }

    @Override
    public boolean isSupportedSocket(SSLSocket socket) {
        return factory.matchesSocket(socket);
    }

    @Override
    public String getSelectedProtocol(SSLSocket socket) {
        SocketAdapter adapter = delegateFor(socket);
        return adapter != null ? adapter.getSelectedProtocol(socket) : null;
    }

    @Override
    public void configureTls(SSLSocket socket, String hostname, List protocols) throws IOException {
        SocketAdapter adapter = delegateFor(socket);
        if (adapter != null) {
            adapter.configureTls(socket, hostname, protocols);
        }
    }

    /**
     * Synchronized so that racing first calls create only one delegate. Once set, the delegate is
     * returned even for a socket the factory would reject.
     */
    private synchronized SocketAdapter delegateFor(SSLSocket socket) {
        if (delegate == null && factory.matchesSocket(socket)) {
            delegate = factory.create(socket);
        }
        return delegate;
    }
}
