package unnamed;

/** Base of a lambda object (kotlin.jvm.internal.Lambda), made with the lambda's arity. */
public abstract class ArityLambda {
    public ArityLambda(int arity) {
    }
}
