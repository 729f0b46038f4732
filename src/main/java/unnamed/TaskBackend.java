package unnamed;

import java.util.ArrayList;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The task runner's threads and its scheduled tasks (OkHttp's TaskRunner.RealBackend and ready
 * queue). poll runs under the runner's lock and waits on it; schedule takes the lock itself.
 */
public final class TaskBackend {
    public final ThreadPoolExecutor executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
            new SynchronousQueue<>(), runnable -> {
                Thread thread = new Thread(runnable, "OkHttp TaskRunner");
                thread.setDaemon(true);
                return thread;
            });
    public final ArrayList<QueuedTask> tasks = new ArrayList<>();
    public int activeRunners;

    public void schedule(TaskDispatcher runner, QueuedTask task, long delayNanos) {
        synchronized (runner) {
            task.nextExecuteNanoTime = System.nanoTime() + delayNanos;
            tasks.add(task);
            if (activeRunners == 0) {
                activeRunners++;
                executor.execute(new PeriodicTask(1, runner));
            } else {
                runner.notifyAll();
            }
        }
    }

    /** The next task once it is due, or null (and this runner thread ends) when none is left. */
    public QueuedTask poll(TaskDispatcher runner) {
        while (true) {
            if (tasks.isEmpty()) {
                activeRunners--;
                return null;
            }
            QueuedTask soonest = tasks.get(0);
            for (QueuedTask task : tasks) {
                if (task.nextExecuteNanoTime < soonest.nextExecuteNanoTime) {
                    soonest = task;
                }
            }
            long waitNanos = soonest.nextExecuteNanoTime - System.nanoTime();
            if (waitNanos <= 0L) {
                tasks.remove(soonest);
                return soonest;
            }
            try {
                runner.wait(waitNanos / 1000000L, (int) (waitNanos % 1000000L));
            } catch (InterruptedException e) {
                activeRunners--;
                return null;
            }
        }
    }

    /** Runs task under its own name; a repeat delay puts it back in the queue. */
    public void run(TaskDispatcher runner, QueuedTask task) {
        Thread thread = Thread.currentThread();
        String oldName = thread.getName();
        thread.setName(task.name);
        long delayNanos = -1L;
        try {
            delayNanos = task.runTask();
        } finally {
            thread.setName(oldName);
            if (delayNanos != -1L) {
                schedule(runner, task, delayNanos);
            }
        }
    }
}
