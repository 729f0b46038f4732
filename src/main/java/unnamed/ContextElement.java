package unnamed;

/** A coroutine context element stored under its key. */
public abstract class ContextElement {
    public final Object key;

    public ContextElement(Object key) {
        this.key = key;
    }
}
