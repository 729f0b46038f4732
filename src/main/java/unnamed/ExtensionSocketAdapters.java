package unnamed;

/**
 * The factory for BouncyCastle's sockets.
 */
public final class ExtensionSocketAdapters {
    public static final LazySocketAdapter.Factory factory =
            ReflectiveSocketAdapter.factory(1, "org.bouncycastle.jsse.BCSSLSocket");
}
