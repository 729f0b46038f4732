package unnamed;

/**
 * Singleton whose dispatch never uses the coroutine context it is given.
 */
public final class TaskDispatcher extends BaseDispatcher {
    public static final TaskDispatcher INSTANCE;

    static {
        INSTANCE = new TaskDispatcher();
    }

    @Override
    public final void dispatch(CoroutineContext coroutineContext, Runnable runnable) {
        // Every task goes to the default scheduler under the Unconfined task context.
        Dispatchers dispatchers = Dispatchers.Default;
        TaskContext taskContext = Unconfined.INSTANCE;
        dispatchers.dispatcher.dispatch(runnable, taskContext);
    }
}
