/*
 * Stores the platform trust manager together with its Android extensions object; it defines no
 * other behavior.
 */
package unnamed;

import android.net.http.X509TrustManagerExtensions;

import javax.net.ssl.X509TrustManager;

/**
 * The chain cleaner over Android's trust manager extensions (OkHttp's
 * AndroidCertificateChainCleaner).
 */
public final class ExtensionsChainCleaner extends ChainCleaner {
    public final X509TrustManager trustManager;
    public final X509TrustManagerExtensions extensions;

    /**
     * Both references are kept as given, without null checks.
     */
    public ExtensionsChainCleaner(X509TrustManager trustManager, X509TrustManagerExtensions extensions) {
        this.trustManager = trustManager;
        this.extensions = extensions;
    }
}
