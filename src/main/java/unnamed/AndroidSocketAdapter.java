/*
 * Connects an SSLSocket to Android's platform TLS helpers. It checks whether a socket is
 * supported, reads the application protocol the handshake negotiated, and enables session tickets.
 * It also installs the protocol list that PlatformSupport.buildProtocols builds.
 */
package unnamed;

import android.net.ssl.SSLSockets;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

public final class AndroidSocketAdapter implements SocketAdapter {
    @Override
    public final boolean isSupportedSocket(SSLSocket socket) {
        return SSLSockets.isSupportedSocket(socket);
    }

    @Override
    public final String getSelectedProtocol(SSLSocket socket) {
        String applicationProtocol = socket.getApplicationProtocol();
        // An empty protocol string is treated like null, so callers see a single "nothing
        // negotiated" result.
        if (applicationProtocol == null || applicationProtocol.equals("")) {
            return null;
        }
        return applicationProtocol;
    }

    @Override
    public final boolean isSupportedPlatform() {
        return PlatformSupport.isSupported();
    }

    @Override
    public final void configureTls(SSLSocket socket, String str, List list) throws IOException {
        // The call's result is unused; it throws NullPointerException for a null list before the
        // socket is touched.
        list.getClass();
        try {
            SSLSockets.setUseSessionTickets(socket, true);
            SSLParameters sslParameters = socket.getSSLParameters();
            sslParameters.setApplicationProtocols(PlatformSupport.buildProtocols(list).toArray(new String[0]));
            socket.setSSLParameters(sslParameters);
        } catch (IllegalArgumentException e) {
            // Wraps the platform's IllegalArgumentException so callers' IOException handling
            // covers it.
            throw new IOException("Android internal error", e);
        }
    }
}
