package unnamed;

/** A function of one argument (Kotlin's Function1). */
public interface Invokable {
    Object invoke(Object arg);
}
