package unnamed;

import java.util.Iterator;

/** A sequence seen as an Iterable (Kotlin's Sequence.asIterable). */
public final class SequenceIterable implements Iterable {
    private final cm sequence;

    public SequenceIterable(cm sequence) {
        this.sequence = sequence;
    }

    @Override
    public Iterator iterator() {
        return sequence.iterator();
    }
}
