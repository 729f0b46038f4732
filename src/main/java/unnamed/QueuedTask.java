package unnamed;

/**
 * A task for the task runner (OkHttp's Task). runTask returns the delay in ns before it runs
 * again, or -1 to run no more. meta is the queue it was scheduled on.
 */
public abstract class QueuedTask {
    public final String name;
    public final boolean cancelable;
    public TaskMeta meta;
    public long nextExecuteNanoTime = -1L;

    public QueuedTask(String name, boolean cancelable) {
        this.name = name;
        this.cancelable = cancelable;
    }

    public abstract long runTask();
}
