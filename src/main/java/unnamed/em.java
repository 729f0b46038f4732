package unnamed;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

/** Sequence builders (Kotlin's SequencesKt). */
public final class em {
    /** asSequence: a sequence over the iterator that can be iterated only once. */
    public static cm o(Iterator iterator) {
        AtomicReference<Iterator> once = new AtomicReference<>(iterator);
        return () -> {
            Iterator source = once.getAndSet(null);
            if (source == null) {
                throw new IllegalStateException("This sequence can be consumed only once.");
            }
            return source;
        };
    }
}
