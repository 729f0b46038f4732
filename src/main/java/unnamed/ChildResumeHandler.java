/*
 * Callback run when a child job completes: it finds the next child in the list and tries to attach
 * a new copy of itself, with the same parent, state and proposed update, to that child. The parent
 * is finished only after the list runs out.
 */
package unnamed;

public final class ChildResumeHandler extends ContinuationBase {
    public final Job parent;
    public final ChildNodeList child;
    public final ResultHolder state;
    public final Object proposedUpdate;

    public ChildResumeHandler(Job parent, ResultHolder state, ChildNodeList child, Object proposedUpdate) {
        this.parent = parent;
        this.state = state;
        this.child = child;
        this.proposedUpdate = proposedUpdate;
    }

    @Override
    public final Object invoke(Object obj) {
        onCompletion((Throwable) obj);
        return UnitValue.INSTANCE;
    }

    @Override
    public final void onCompletion(Throwable cause) {
        ChildNodeList nextChild = Job.nextChild(this.child);
        if (nextChild != null) {
            do {
                // stop once a remaining child accepted the handler
                if (CertificateChainCleaner.tryRegister(nextChild.job, new ChildResumeHandler(parent, state, nextChild, proposedUpdate), 1) != CoroutineSuspended.suspended) {
                    return;
                }
                nextChild = Job.nextChild(nextChild);
            } while (nextChild != null);
        }
        // Reached only when there is no later child, or every later child returned the suspended
        // marker, so the parent completes here with the result resolved from the shared state.
        parent.completeWith(parent.resolve(state, proposedUpdate));
    }
}
