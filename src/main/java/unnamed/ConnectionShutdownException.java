package unnamed;

import java.io.IOException;

/**
 * The HTTP/2 connection is shutting down.
 */
public final class ConnectionShutdownException extends IOException {
}
