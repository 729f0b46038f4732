package unnamed;

/** The atomic operations on a future's waiter nodes and fields (AbstractFuture's AtomicHelper). */
public abstract class AtomicHelper {
    public abstract void setOwner(ThreadNode node, Thread value);

    public abstract boolean casHead(ThreadRegistry registry, ThreadNode old, ThreadNode update);

    public abstract void setNext(ThreadNode node, ThreadNode value);

    public abstract boolean casTail(ThreadRegistry registry, Object old, Object update);

    public abstract boolean tryClaim(ThreadRegistry registry, Marker expect);
}
