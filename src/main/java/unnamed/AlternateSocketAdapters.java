package unnamed;

/**
 * The factory for a bundled org.conscrypt provider's sockets.
 */
public final class AlternateSocketAdapters {
    public static final LazySocketAdapter.Factory factory = ConscryptSocketAdapter.factory;
}
