package unnamed;

/**
 * A named queue of tasks on a task runner (OkHttp's TaskQueue).
 */
public final class TaskMeta {
    public final TaskDispatcher runner;
    public final String name;

    public TaskMeta(TaskDispatcher runner, String name) {
        this.runner = runner;
        this.name = name;
    }

    /** Runs task after delayNanos on the runner's threads. */
    public void schedule(QueuedTask task, long delayNanos) {
        task.meta = this;
        runner.scheduler.schedule(runner, task, delayNanos);
    }
}
