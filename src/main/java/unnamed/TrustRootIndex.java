/*
 * Keeps the given CA certificates; the varargs array is stored as passed, not copied.
 */
package unnamed;

import java.security.cert.X509Certificate;

/**
 * Trusted CA certificates (OkHttp's BasicTrustRootIndex).
 */
public final class TrustRootIndex {
    public final X509Certificate[] caCerts;

    public TrustRootIndex(X509Certificate... caCerts) {
        this.caCerts = caCerts;
    }
}
