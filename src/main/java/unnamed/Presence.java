package unnamed;

/** A flag that DispatchRunnable clears later. */
public final class Presence {
    public boolean present;

    public final void setPresent(boolean present) {
        this.present = present;
    }
}
