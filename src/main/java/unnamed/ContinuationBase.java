package unnamed;

/** A job completion handler: invoked with the cause the job completed with, or null. */
public abstract class ContinuationBase implements Invokable {
    public abstract void onCompletion(Throwable cause);
}
