package unnamed;

import javax.net.ssl.SSLSocket;

import org.conscrypt.Conscrypt;

/**
 * Makes a ConscryptSocketAdapter for sockets of a usable bundled Conscrypt.
 */
public final class ConscryptAdapterFactory implements LazySocketAdapter.Factory {
    @Override
    public boolean matchesSocket(SSLSocket socket) {
        return ConscryptFlags.enabled && Conscrypt.isConscrypt(socket);
    }

    @Override
    public SocketAdapter create(SSLSocket socket) {
        return new ConscryptSocketAdapter();
    }
}
