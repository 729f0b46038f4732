/*
 * One-argument callback that ignores its argument, resumes the held continuation with the unit
 * value, and returns that same value.
 */
package unnamed;

public final class ContinuationLambda extends ArityLambda implements Invokable {
    public final Continuation continuation;

    public ContinuationLambda(Continuation resultContinuation) {
        super(1);
        this.continuation = resultContinuation;
    }

    @Override
    public final Object invoke(Object obj) {
        UnitValue unitValue = UnitValue.INSTANCE;
        this.continuation.resume(unitValue);
        return unitValue;
    }
}
