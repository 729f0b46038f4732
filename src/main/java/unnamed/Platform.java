package unnamed;

/**
 * OkHttp's Platform companion, read by the TLS adapters.
 */
public final class Platform {
    public static final Platform INSTANCE = new Platform();
}
