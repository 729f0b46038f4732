package unnamed;

/**
 * Singleton whose dispatch never uses the coroutine context it is given.
 */
public final class TaskDispatcher extends BaseDispatcher {
    public static final TaskDispatcher INSTANCE;
    /** OkHttp's task runner shares this class (PeriodicTask's runner loop): its log, threads and queue. */
    public static final java.util.logging.Logger logger = java.util.logging.Logger.getLogger("okhttp3.internal.concurrent.TaskRunner");
    public final TaskBackend scheduler = new TaskBackend();

    /** Under this runner's lock: the next due task, or null when none is left. */
    public final QueuedTask poll() {
        return scheduler.poll(this);
    }

    public static void runTask(TaskDispatcher runner, QueuedTask task) {
        runner.scheduler.run(runner, task);
    }

    static {
        INSTANCE = new TaskDispatcher();
    }

    @Override
    public final void dispatch(CoroutineContext coroutineContext, Runnable runnable) {
        // Every task goes to the default scheduler under the Unconfined task context.
        Dispatchers.Default.dispatcher.dispatch(runnable, Unconfined.INSTANCE);
    }
}
