package unnamed;

/**
 * The process lifecycle counts: pause and stop go to the registry only after a delay with nothing
 * resumed or started (DispatchRunnable kind 4).
 */
public final class LifecycleTracker {
    public final EventRegistry registry = new EventRegistry();
    public int resumedCount;
    public int startedCount;
    public boolean pausedPending;
    public boolean stopPending;
}
