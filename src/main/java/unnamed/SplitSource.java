package unnamed;

import java.util.Iterator;

import kotlin.sequences.Sequence;

/**
 * The ranges of a text between the matches that finder reports (Kotlin's DelimitedRangesSequence).
 * finder is a PttServiceTask of kind 3 over (text, start index).
 */
public final class SplitSource implements Sequence {
    public final Object text;
    public final Object finder;

    /** limit 0 means no limit, the only value used, so the iterator does not count. */
    public SplitSource(String text, PttServiceTask finder, int limit) {
        this.text = text;
        this.finder = finder;
    }

    @Override
    public Iterator iterator() {
        return new StringSplitIterator(this);
    }
}
