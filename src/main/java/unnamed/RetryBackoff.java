package unnamed;

/** The reconnect attempt count that picks the next backoff delay. */
public final class RetryBackoff {
    public int attempts;

    /** The second argument is the Kotlin default-argument mask; it holds nothing. */
    public RetryBackoff(int attempts, int mask) {
        this.attempts = attempts;
    }
}
