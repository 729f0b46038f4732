/*
 * Provides the same socket adapter operations through Conscrypt. It acts only on sockets that
 * Conscrypt recognises and reports platform support from ConscryptFlags.enabled.
 */
package unnamed;

import java.util.List;

import javax.net.ssl.SSLSocket;

import org.conscrypt.Conscrypt;

public final class ConscryptSocketAdapter implements SocketAdapter {
    public static final ConscryptAdapterFactory factory = new ConscryptAdapterFactory();

    @Override
    public final boolean isSupportedSocket(SSLSocket socket) {
        return Conscrypt.isConscrypt(socket);
    }

    @Override
    public final String getSelectedProtocol(SSLSocket socket) {
        // A socket that is not a Conscrypt socket yields null without calling into Conscrypt.
        if (isSupportedSocket(socket)) {
            return Conscrypt.getApplicationProtocol(socket);
        }
        return null;
    }

    @Override
    public final boolean isSupportedPlatform() {
        return ConscryptFlags.enabled;
    }

    @Override
    public final void configureTls(SSLSocket socket, String str, List list) {
        // Rejects a null list even when the socket turns out to be unsupported.
        list.getClass();
        // A socket that is not a Conscrypt socket is left unchanged and no error is raised.
        if (isSupportedSocket(socket)) {
            Conscrypt.setUseSessionTickets(socket, true);
            Conscrypt.setApplicationProtocols(socket, PlatformSupport.buildProtocols(list).toArray(new String[0]));
        }
    }
}
