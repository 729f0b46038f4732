package unnamed;

/**
 * The factory for Google Play services' Conscrypt sockets.
 */
public final class StandardSocketAdapters {
    public static final LazySocketAdapter.Factory factory =
            ReflectiveSocketAdapter.factory(0, "com.google.android.gms.org.conscrypt.");
}
