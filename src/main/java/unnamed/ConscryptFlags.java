/*
 * Decides once, when the class loads, whether Conscrypt can be used; an absent library yields
 * false rather than an error.
 */
package unnamed;

import org.conscrypt.Conscrypt;

/**
 * Whether Conscrypt is present, loads, and is 2.1.0 or newer (OkHttp's ConscryptPlatform.isSupported).
 */
public final class ConscryptFlags {
    public static final boolean enabled = check();

    private static boolean check() {
        try {
            Class.forName("org.conscrypt.Conscrypt$Version", false, ConscryptFlags.class.getClassLoader());
            if (!Conscrypt.isAvailable()) {
                return false;
            }
            Conscrypt.Version version = Conscrypt.version();
            // Major above 2 passes outright; with major 2 the minor must be at least 1, so 2.0
            // fails and 2.1 passes.
            return version.major() != 2 ? version.major() > 2 : version.minor() >= 1;
        } catch (NoClassDefFoundError | ClassNotFoundException e) {
            return false;
        }
    }
}
