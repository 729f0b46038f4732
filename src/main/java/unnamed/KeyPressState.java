package unnamed;

/**
 * A learned remote's key down, kept until its up to measure the hold.
 */
public final class KeyPressState {
    public final String descriptor;
    public final int keyCode;
    public final long downTime;
    public final long eventTime;

    public KeyPressState(String descriptor, int keyCode, long downTime, long eventTime) {
        this.descriptor = descriptor;
        this.keyCode = keyCode;
        this.downTime = downTime;
        this.eventTime = eventTime;
    }
}
