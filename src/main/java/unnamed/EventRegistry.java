package unnamed;

/** Keeps the last lifecycle event handed to it. */
public final class EventRegistry {
    public LifecycleEvent last;

    public final void handleEvent(LifecycleEvent event) {
        this.last = event;
    }
}
