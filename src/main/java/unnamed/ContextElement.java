package unnamed;

/** A coroutine context element stored under its key. */
public abstract class ContextElement {
    public ContextElement(Object key) {
    }
}
