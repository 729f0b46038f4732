package unnamed;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

/**
 * OkHttp's Platform: the TLS hooks one platform provides.
 */
public abstract class PlatformBase {
    public abstract ChainCleaner buildCertificateChainCleaner(X509TrustManager trustManager);

    public abstract void configureTls(SSLSocket sslSocket, String hostname, List protocols) throws IOException, NoSuchMethodException;

    /** The negotiated ALPN protocol, or null. */
    public abstract String selectProtocol(SSLSocket socket) throws NoSuchMethodException;

    public abstract boolean isCleartextTrafficPermitted(String hostname);

    /** The trust manager's accepted issuers as an index of trusted roots. */
    public TrustRootIndex buildTrustRootIndex(X509TrustManager trustManager) {
        return new TrustRootIndex(trustManager.getAcceptedIssuers());
    }
}
