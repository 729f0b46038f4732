package unnamed;

/** A coroutine context: gives the element stored under a key, or null. */
public interface CoroutineContext {
    Object get(Object key);
}
