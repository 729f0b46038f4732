package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** The iterator of a filtering sequence: finds each kept element ahead of next. */
public final class i8 implements Iterator {
    private final m6 filter;
    private final Iterator source;
    private Object nextItem;
    private boolean ready;

    public i8(m6 filter) {
        this.filter = filter;
        this.source = filter.sequence.iterator();
    }

    @Override
    public boolean hasNext() {
        while (!ready && source.hasNext()) {
            Object item = source.next();
            if (Boolean.TRUE.equals(filter.predicate.invoke(item)) == filter.sendWhen) {
                nextItem = item;
                ready = true;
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
