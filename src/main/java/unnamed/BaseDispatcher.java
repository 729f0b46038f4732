package unnamed;

/** A coroutine dispatcher: runs blocks for a coroutine context. */
public abstract class BaseDispatcher {
    public abstract void dispatch(CoroutineContext coroutineContext, Runnable runnable);
}
