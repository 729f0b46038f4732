package unnamed;

/** Base of a lambda object (kotlin.jvm.internal.Lambda): records the lambda's arity. */
public abstract class ArityLambda {
    public final int arity;

    public ArityLambda(int arity) {
        this.arity = arity;
    }
}
