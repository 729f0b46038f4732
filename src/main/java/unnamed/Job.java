package unnamed;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;

/**
 * A job (kotlinx JobSupport, cut down): it completes once with a final state, then runs the
 * completion handlers registered on it with the failure cause (or null).
 */
public class Job {
    public final ArrayList<ContinuationBase> handlers = new ArrayList<>();
    public boolean completed;
    public Object state;

    public static ChildNodeList nextChild(ChildNodeList node) {
        return node.next;
    }

    /** The final state: a failure when the finishing state holds a root cause, else the proposed one. */
    public Object resolve(ResultHolder holder, Object proposed) {
        return holder != null && holder.rootCause != null ? new ResultFailure(holder.rootCause) : proposed;
    }

    public void completeWith(Object finalState) {
        ArrayList<ContinuationBase> toRun;
        synchronized (this) {
            if (completed) {
                return;
            }
            completed = true;
            state = finalState;
            toRun = new ArrayList<>(handlers);
            handlers.clear();
        }
        Throwable cause = ResultHelper.getThrowable(finalState);
        for (ContinuationBase handler : toRun) {
            handler.onCompletion(cause);
        }
    }

    public void cancel(CancellationException cause) {
        completeWith(new ResultFailure(cause));
    }
}
