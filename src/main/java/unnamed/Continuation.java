package unnamed;

/** A continuation: resumed with the result of the call it waited for (a ResultFailure on failure). */
public interface Continuation {
    void resume(Object result);
}
