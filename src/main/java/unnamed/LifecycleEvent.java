package unnamed;

/** The lifecycle events the delayed pause check sends. */
public enum LifecycleEvent {
    ON_PAUSE,
    ON_STOP
}
