package unnamed;

import java.util.Iterator;

import kotlin.sequences.Sequence;

/** A sequence seen as an Iterable (Kotlin's Sequence.asIterable). */
public final class SequenceIterable implements Iterable {
    private final Sequence sequence;

    public SequenceIterable(Sequence sequence) {
        this.sequence = sequence;
    }

    @Override
    public Iterator iterator() {
        return sequence.iterator();
    }
}
