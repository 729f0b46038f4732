package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

/** Cuts the source into lists of 960 elements, the last one possibly shorter (chunked(960)). */
public final class ChunkingStep {
    private final Iterator source;
    public SequenceIterator scope;

    public ChunkingStep(Iterator source, SequenceIterator scope) {
        this.source = source;
        this.scope = scope;
    }

    /** The next chunk, or null when the source is used up. */
    public Object next() {
        if (!source.hasNext()) {
            return null;
        }
        ArrayList chunk = new ArrayList(960);
        while (chunk.size() < 960 && source.hasNext()) {
            chunk.add(source.next());
        }
        return chunk;
    }
}
