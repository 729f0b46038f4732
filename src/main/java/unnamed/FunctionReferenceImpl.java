package unnamed;

/** A function reference of the given arity; the low bit of flags marks a top-level function. */
public abstract class FunctionReferenceImpl extends CallableReference {
    public FunctionReferenceImpl(int arity, Class owner, String name, String signature, int flags) {
        this(arity, null, owner, name, signature, flags);
    }

    public FunctionReferenceImpl(int arity, Object receiver, Class owner, String name, String signature, int flags) {
        super(receiver, owner, name, signature, (flags & 1) == 1);
    }
}
