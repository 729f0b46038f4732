package unnamed;

/**
 * Holds the last instant-talk key down, so each physical press acts once.
 */
public final class KeyDownTracker {
    public Object last;

    public KeyDownTracker(int unused) {
    }
}
