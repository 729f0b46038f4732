package unnamed;

public final class ContinuationLambda extends ArityLambda implements Invokable {
    public final ResultContinuation continuation;

    public ContinuationLambda(ResultContinuation resultContinuation) {
        super(1);
        this.continuation = resultContinuation;
    }

    @Override
    public final Object invoke(Object obj) {
        ResultContinuation resultContinuation = this.continuation;
        UnitValue unitValue = UnitValue.INSTANCE;
        // The argument is ignored. The continuation is always resumed with Unit, and Unit is
        // returned.
        resultContinuation.resume(unitValue);
        return unitValue;
    }
}
