package unnamed;

/**
 * The continuation of a suspend function: resuming it runs invokeSuspend again and, unless that
 * suspends, resumes completion with the outcome.
 */
public abstract class ContinuationImpl implements Continuation {
    public final Continuation completion;

    public ContinuationImpl(Continuation completion) {
        this.completion = completion;
    }

    public abstract Object invokeSuspend(Object result);

    @Override
    public void resume(Object result) {
        Object outcome;
        try {
            outcome = invokeSuspend(result);
        } catch (Throwable t) {
            outcome = new ResultFailure(t);
        }
        if (outcome != CoroutineSuspended.suspended) {
            completion.resume(outcome);
        }
    }
}
