/*
 * Dispatches coroutine tasks onto a wrapped Executor. Equality and hash code follow the identity
 * of the executor, so two dispatchers over the same executor are equal. close shuts the executor
 * down only when it is an ExecutorService. A task the executor rejects cancels the context's Job
 * and is then handed to TaskDispatcher.INSTANCE, so the runnable still runs.
 */
package unnamed;

import java.lang.reflect.Method;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public final class ExecutorDispatcher extends Dispatcher implements Delay {
    public final Executor executor;

    public ExecutorDispatcher(Executor executor) {
        this.executor = executor;
        // On a ScheduledThreadPoolExecutor, this reflectively enables remove-on-cancel when the
        // method was found. Any Throwable is swallowed, so the constructor never fails over this
        // step.
        try {
            ScheduledThreadPoolExecutor scheduledThreadPoolExecutor;
            if (executor instanceof ScheduledThreadPoolExecutor) {
                scheduledThreadPoolExecutor = (ScheduledThreadPoolExecutor) executor;
            } else {
                scheduledThreadPoolExecutor = null;
            }
            if (scheduledThreadPoolExecutor != null) {
                Method method = Reflection.removeOnCancelMethod;
                if (method != null) {
                    method.invoke(scheduledThreadPoolExecutor, new Object[]{Boolean.TRUE});
                }
            }
        } catch (Throwable unused) {
        }
    }

    /**
     * A plain Executor that is not an ExecutorService is left running; only an ExecutorService
     * gets shutdown().
     */
    @Override
    public final void close() {
        Executor executor = this.executor;
        ExecutorService executorService;
        if (executor instanceof ExecutorService) {
            executorService = (ExecutorService) executor;
        } else {
            executorService = null;
        }
        if (executorService != null) {
            executorService.shutdown();
        }
    }

    @Override
    public final boolean equals(Object obj) {
        // Executors are compared by reference, not with equals, which matches the identityHashCode
        // used in hashCode.
        if (!(obj instanceof ExecutorDispatcher) || ((ExecutorDispatcher) obj).executor != executor) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return System.identityHashCode(executor);
    }

    @Override
    public final void dispatch(CoroutineContext coroutineContext, Runnable runnable) {
        try {
            executor.execute(runnable);
        } catch (RejectedExecutionException e) {
            // The rejection is kept as the cause. A Job found under JobKey.KEY is cancelled with
            // this exception, and a context without a Job skips the cancel.
            CancellationException cancellationException = new CancellationException("The task was rejected");
            cancellationException.initCause(e);
            Job job = (Job) coroutineContext.get(JobKey.KEY);
            if (job != null) {
                job.cancel(cancellationException);
            }
            // The runnable still runs on TaskDispatcher.INSTANCE after the rejection rather than
            // being dropped.
            TaskDispatcher.INSTANCE.dispatch(coroutineContext, runnable);
        }
    }

    @Override
    public final String toString() {
        return executor.toString();
    }
}
