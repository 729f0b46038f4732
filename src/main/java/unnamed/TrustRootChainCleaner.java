package unnamed;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * Builds the chain by following issuers, among the sent certificates and then the trusted roots,
 * until a self-signed trusted root (OkHttp's BasicCertificateChainCleaner).
 */
public final class TrustRootChainCleaner extends ChainCleaner {
    private static final int MAX_SIGNERS = 9;

    public final TrustRootIndex trustRootIndex;

    public TrustRootChainCleaner(TrustRootIndex trustRootIndex) {
        this.trustRootIndex = trustRootIndex;
    }

    @Override
    public List<Certificate> clean(List<Certificate> chain, String hostname) throws SSLPeerUnverifiedException {
        ArrayDeque<Certificate> queue = new ArrayDeque<>(chain);
        List<Certificate> result = new ArrayList<>();
        result.add(queue.removeFirst());
        boolean foundTrustedCertificate = false;
        next:
        for (int c = 0; c < MAX_SIGNERS; c++) {
            X509Certificate toVerify = (X509Certificate) result.get(result.size() - 1);
            X509Certificate trusted = trustRootIndex.findByIssuerAndSignature(toVerify);
            if (trusted != null) {
                if (result.size() > 1 || !toVerify.equals(trusted)) {
                    result.add(trusted);
                }
                if (signedBy(trusted, trusted)) {
                    return result;
                }
                foundTrustedCertificate = true;
                continue;
            }
            for (Iterator<Certificate> i = queue.iterator(); i.hasNext(); ) {
                X509Certificate signingCert = (X509Certificate) i.next();
                if (signedBy(toVerify, signingCert)) {
                    i.remove();
                    result.add(signingCert);
                    continue next;
                }
            }
            if (foundTrustedCertificate) {
                return result;
            }
            throw new SSLPeerUnverifiedException("Failed to find a trusted cert that signed " + toVerify);
        }
        throw new SSLPeerUnverifiedException("Certificate chain too long: " + result);
    }

    private static boolean signedBy(X509Certificate toVerify, X509Certificate signingCert) {
        if (!toVerify.getIssuerX500Principal().equals(signingCert.getSubjectX500Principal())) {
            return false;
        }
        try {
            toVerify.verify(signingCert.getPublicKey());
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
