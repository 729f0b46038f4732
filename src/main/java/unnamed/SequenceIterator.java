/*
 * Turns a step object that yields items until null into an Iterator.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** The iterator of a sequence built step by step: nextStep yields each following element. */
public final class SequenceIterator implements Iterator {
    public ChunkingStep nextStep;
    private Object nextItem;
    private boolean ready;

    @Override
    public boolean hasNext() {
        // Pulls one item ahead and holds it until next takes it, so repeated hasNext calls do not
        // advance; a null item ends iteration and drops nextStep so it is not called again.
        if (!ready && nextStep != null) {
            nextItem = nextStep.next();
            ready = nextItem != null;
            if (!ready) {
                nextStep = null;
            }
        }
        return ready;
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        ready = false;
        Object item = nextItem;
        nextItem = null;
        return item;
    }
}
