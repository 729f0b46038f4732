/*
 * Runs dispatched blocks on a cached pool that makes daemon threads on demand and reuses idle
 * ones.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The default dispatcher (kotlinx Dispatchers.Default): its scheduler runs tasks on daemon worker threads. */
public final class Dispatchers {
    public static final Dispatchers Default = new Dispatchers();
    public final Scheduler dispatcher = new Scheduler();

    public static final class Scheduler {
        /**
         * Daemon threads do not keep the process alive; every worker gets the same name.
         */
        private final ExecutorService workers = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "DefaultDispatcher-worker");
            thread.setDaemon(true);
            return thread;
        });

        /**
         * The context argument is ignored; each block goes straight to the pool.
         */
        public void dispatch(Runnable block, TaskContext context) {
            workers.execute(block);
        }
    }
}
