package unnamed;

/**
 * The bound references HandlerWrapper::stop (arity 0, called through invoke()) and
 * HandlerWrapper::play (arity 1, invoke(fn)). Each caller uses only its own invoke, so the last
 * constructor argument selects nothing.
 */
public final class PlayFunctionRef extends FunctionReferenceImpl implements Action, Invokable {

    public PlayFunctionRef(int arity, Object receiver, Class owner, String name, String signature, int flags, int kind) {
        super(arity, receiver, owner, name, signature, flags);
    }

    @Override
    public final Object invoke() {
        ((HandlerWrapper) receiver).stop();
        return UnitValue.INSTANCE;
    }

    @Override
    public final Object invoke(Object fn) {
        ((HandlerWrapper) receiver).play((Action) fn);
        return UnitValue.INSTANCE;
    }
}
