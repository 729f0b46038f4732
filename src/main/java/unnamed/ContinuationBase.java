package unnamed;

/** A job completion handler: invoked with the cause the job completed with, or null. */
public abstract class ContinuationBase implements Invokable {
    @Override
    public abstract Object invoke(Object cause);

    public abstract void onCompletion(Throwable cause);
}
