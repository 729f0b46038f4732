package unnamed;

import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

/**
 * Trusted CA certificates by subject (OkHttp's BasicTrustRootIndex).
 */
public final class TrustRootIndex {
    public final Map<X500Principal, Set<X509Certificate>> subjectToCaCerts = new HashMap<>();

    public TrustRootIndex(X509Certificate... caCerts) {
        for (X509Certificate caCert : caCerts) {
            subjectToCaCerts.computeIfAbsent(caCert.getSubjectX500Principal(), key -> new HashSet<>()).add(caCert);
        }
    }

    /** The trusted CA that issued and signed cert, or null. */
    public X509Certificate findByIssuerAndSignature(X509Certificate cert) {
        Set<X509Certificate> candidates = subjectToCaCerts.get(cert.getIssuerX500Principal());
        if (candidates != null) {
            for (X509Certificate candidate : candidates) {
                try {
                    cert.verify(candidate.getPublicKey());
                    return candidate;
                } catch (Exception e) {
                    // not signed by this one
                }
            }
        }
        return null;
    }
}
