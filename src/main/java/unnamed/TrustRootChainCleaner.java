package unnamed;

/**
 * The chain cleaner over an index of trusted roots (OkHttp's BasicCertificateChainCleaner).
 */
public final class TrustRootChainCleaner extends ChainCleaner {
    public final TrustRootIndex trustRootIndex;

    public TrustRootChainCleaner(TrustRootIndex trustRootIndex) {
        this.trustRootIndex = trustRootIndex;
    }
}
