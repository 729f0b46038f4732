package unnamed;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.SSLSocket;

/**
 * Sets up TLS extensions (session tickets, ALPN) for one kind of SSLSocket (OkHttp's SocketAdapter).
 */
public interface TlsSocketAdapter {
    boolean isSupportedPlatform();

    boolean isSupportedSocket(SSLSocket socket);

    /** The ALPN protocol the peer chose, or null. */
    String getSelectedProtocol(SSLSocket socket);

    void configureTls(SSLSocket socket, String hostname, List protocols) throws IOException;
}
