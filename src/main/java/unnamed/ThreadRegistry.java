package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * The future whose waiting threads are ThreadNodes. Its fields change only through instance, which
 * updates them atomically.
 */
public class ThreadRegistry {
    public static final AtomicHelper instance = new AtomicFieldUpdaters(
            AtomicReferenceFieldUpdater.newUpdater(ThreadNode.class, Thread.class, "thread"),
            AtomicReferenceFieldUpdater.newUpdater(ThreadNode.class, ThreadNode.class, "next"),
            AtomicReferenceFieldUpdater.newUpdater(ThreadRegistry.class, ThreadNode.class, "head"),
            AtomicReferenceFieldUpdater.newUpdater(ThreadRegistry.class, Marker.class, "state"),
            AtomicReferenceFieldUpdater.newUpdater(ThreadRegistry.class, Object.class, "tail"));
    public volatile ThreadNode head;
    public volatile Marker state;
    public volatile Object tail;
}
