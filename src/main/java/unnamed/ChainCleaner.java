package unnamed;

/**
 * OkHttp's CertificateChainCleaner, the type the platform builds. Nothing here asks it to clean a
 * chain.
 */
public abstract class ChainCleaner {
}
