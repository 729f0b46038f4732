package unnamed;

public final class ChildResumeHandler extends ContinuationBase {
    public final Job chain;
    public final ChildNodeList next;
    public final ResultHolder node;
    public final Object value;

    public ChildResumeHandler(Job job, ResultHolder resultHolder, ChildNodeList childNodeList, Object obj) {
        this.chain = job;
        this.node = resultHolder;
        this.next = childNodeList;
        this.value = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        onCompletion((Throwable) obj);
        return UnitValue.INSTANCE;
    }

    @Override
    public final void onCompletion(Throwable th) {
        Object resolve;
        Job job = this.chain;
        // Start with the child after the one that just completed.
        ChildNodeList nextChild = Job.nextChild(this.next);
        ResultHolder resultHolder = this.node;
        Object obj = this.value;
        if (nextChild != null) {
            do {
                // stop once a remaining child accepted the handler
                if (CertificateChainCleaner.tryRegister(nextChild.job, new ChildResumeHandler(job, resultHolder, nextChild, obj), 1) != CoroutineSuspended.suspended) {
                    return;
                }
                nextChild = Job.nextChild(nextChild);
            } while (nextChild != null);
        }
        // Only when no remaining child takes a handler is the final state resolved and the job
        // completed with it.
        resolve = job.resolve(resultHolder, obj);
        job.completeWith(resolve);
    }
}
