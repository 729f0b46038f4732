package unnamed;

/** Holds the coroutine runtime's completion-handler registration (kotlinx invokeOnCompletion). */
public final class CertificateChainCleaner {
    /**
     * Adds the handler to the job without invoking it. A job that has already completed takes no
     * handler and gives CoroutineSuspended.suspended.
     */
    public static Object tryRegister(Job job, ContinuationBase handler, int flags) {
        synchronized (job) {
            if (job.completed) {
                return CoroutineSuspended.suspended;
            }
            job.handlers.add(handler);
            return handler;
        }
    }
}
