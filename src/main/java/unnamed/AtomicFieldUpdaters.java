/*
 * Performs atomic writes on ThreadNode and ThreadRegistry fields through five reflective field
 * updaters passed to the constructor. The thread and next fields of a node are set with lazySet.
 * The head, tail and state fields of a registry are changed with compare-and-set. Each
 * compare-and-set method loops: after a failed compareAndSet it re-reads the field and retries
 * while the field still holds the expected value. It returns false only when a different value was
 * seen. tryClaim always writes Marker.CLAIMED as the new state.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class AtomicFieldUpdaters extends AtomicHelper {
    public final AtomicReferenceFieldUpdater threadUpdater;
    public final AtomicReferenceFieldUpdater nextUpdater;
    public final AtomicReferenceFieldUpdater headUpdater;
    public final AtomicReferenceFieldUpdater stateUpdater;
    public final AtomicReferenceFieldUpdater tailUpdater;

    @Override
    public final void setOwner(ThreadNode node, Thread value) {
        // lazySet is an ordered write that other threads may not see at once, unlike the
        // compare-and-set paths below.
        this.threadUpdater.lazySet(node, value);
    }

    @Override
    public final boolean casHead(ThreadRegistry registry, ThreadNode old, ThreadNode update) {
        AtomicReferenceFieldUpdater u = this.headUpdater;
        do {
            if (u.compareAndSet(registry, old, update)) {
                return true;
            } else {
                // Retrying while the field still reads as old means a failed compareAndSet is
                // reported only when another thread really changed head.
                Object o = u.get(registry);
                if (o != old) return false;
            }
        } while(true);
    }

    @Override
    public final void setNext(ThreadNode node, ThreadNode value) {
        this.nextUpdater.lazySet(node, value);
    }

    @Override
    public final boolean casTail(ThreadRegistry registry, Object old, Object update) {
        AtomicReferenceFieldUpdater u = this.tailUpdater;
        do {
            if (u.compareAndSet(registry, old, update)) {
                return true;
            } else {
                Object o = u.get(registry);
                if (o != old) return false;
            }
        } while(true);
    }

    /**
     * Moves the registry state from expect to CLAIMED; false means some other state was already in
     * place, for example a competing claim.
     */
    @Override
    public final boolean tryClaim(ThreadRegistry registry, Marker expect) {
        AtomicReferenceFieldUpdater u = this.stateUpdater;
        do {
            if (u.compareAndSet(registry, expect, Marker.CLAIMED)) {
                return true;
            } else {
                Object o = u.get(registry);
                if (o != expect) return false;
            }
        } while(true);
    }

    public AtomicFieldUpdaters(AtomicReferenceFieldUpdater threadUpdater, AtomicReferenceFieldUpdater nextUpdater, AtomicReferenceFieldUpdater headUpdater, AtomicReferenceFieldUpdater stateUpdater, AtomicReferenceFieldUpdater tailUpdater) {
        this.threadUpdater = threadUpdater;
        this.nextUpdater = nextUpdater;
        this.headUpdater = headUpdater;
        this.stateUpdater = stateUpdater;
        this.tailUpdater = tailUpdater;
    }
}
