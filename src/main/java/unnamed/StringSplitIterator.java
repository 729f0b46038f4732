/*
 * One iterator class with two modes chosen by the constructor. Kind 0 walks the text of a
 * SplitSource and yields an IntRange for each segment between delimiter matches found by its
 * finder. Kind 1 yields size elements of a RingBuffer starting at head and wrapping at capacity.
 * The fields serve both modes: searchIndex is the search position or the ring index, offset is the
 * segment start or the count still to yield, and state holds the lookahead status. remove always
 * throws UnsupportedOperationException.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class StringSplitIterator implements Iterator {
    public final Object input;
    public final int kind;
    /**
     * For kind 0, -1 means not yet computed, 0 done and 1 ready. For kind 1, 0 means fetch needed,
     * 1 ready, 2 done and 3 failed.
     */
    public int state;
    public Object current;
    public int searchIndex;
    public int offset;

    public StringSplitIterator(SplitSource input) {
        this.kind = 0;
        this.input = input;
        this.state = -1;
        // Search position and segment start begin at the same clamped start index.
        this.searchIndex = this.offset = NumberUtil.clampInt(0, 0, ((String)input.text).length());
    }

    public void advanceSplit() {
        SplitSource splitInput = (SplitSource)this.input;
        String text = (String)splitInput.text;
        // A negative searchIndex is the sentinel left after the last segment was produced.
        if (this.searchIndex < 0) {
            this.state = 0;
            this.current = null;
            return;
        }
        // searchIndex can pass the end after an empty match at the last index; the rest of the
        // text then becomes the final segment.
        if (this.searchIndex > text.length()) {
            this.current = new IntRange(this.offset, text.length() - 1, 1);
            this.searchIndex = -1;
        } else {
            KeyValue match = (KeyValue)((PttServiceTask)splitInput.finder).invoke(text, this.searchIndex);
            // With no further match, the final segment runs from offset to the last character. For
            // "a,b" with a match at 1 of length 1, segments start at 0 and then 2, the last being
            // IntRange(2, 2, 1).
            if (match == null) {
                this.current = new IntRange(this.offset, text.length() - 1, 1);
                this.searchIndex = -1;
            } else {
                int start = ((Number)match.first).intValue();
                int length = ((Number)match.second).intValue();
                this.current = NumberUtil.until(this.offset, start);
                this.offset = start + length;
                // After an empty match the search resumes one past it, so the same empty match is
                // not found forever. offset stays at the match, so the next segment still starts
                // there.
                this.searchIndex = this.offset + (length == 0 ? 1 : 0);
            }
        }
        this.state = 1;
    }

    public boolean advanceQueue() {
        // state stays 3 if the fetch throws, which hasNext then reports as the FAILED state.
        this.state = 3;
        // In kind 1, offset counts the elements not yet yielded, so 0 means the ring is exhausted.
        if (this.offset == 0) {
            this.state = 2;
            return false;
        }
        RingBuffer buffer = (RingBuffer)this.input;
        this.current = buffer.elements[this.searchIndex];
        this.state = 1;
        // The index wraps by capacity. With capacity 4, head 3 and size 3, the elements read are
        // 3, 0 and 1.
        this.searchIndex = (this.searchIndex + 1) % buffer.capacity;
        this.offset--;
        return this.state == 1;
    }

    @Override
    public final boolean hasNext() {
        switch (this.kind) {
            case 0:
                // The segment is computed lazily and only once. Repeated hasNext calls find state
                // 1 and do not advance.
                if (this.state == -1) {
                    this.advanceSplit();
                }
                return this.state == 1;
            default:
                int current = this.state;
                boolean hasNext = true;
                switch (current) {
                    case 0:
                        hasNext = this.advanceQueue();
                        break;
                    case 1:
                        break;
                    case 2:
                        hasNext = false;
                        break;
                    default:
                        ThrowHelpers.throwIllegalArgumentWithMessage("hasNext called when the iterator is in the FAILED state.");
                        hasNext = false;
                }
                return hasNext;
        }
    }

    @Override
    public final Object next() {
        switch (this.kind) {
            case 0:
                if (this.state == -1) {
                    this.advanceSplit();
                }
                // An exhausted split makes next throw NoSuchElementException, even when called
                // without hasNext.
                if (this.state == 0)
                    throw new NoSuchElementException();
                IntRange result = (IntRange)this.current;
                this.current = null;
                // Resetting to -1 makes the following hasNext or next compute the next segment.
                this.state = -1;
                return result;
            default:
                switch (this.state) {
                    case 1:
                        // Returning to state 0 makes the next call fetch a fresh element.
                        this.state = 0;
                        return this.current;
                    case 2:
                        throw new NoSuchElementException();
                    default:
                        // When next is called without a prior hasNext, in state 0 or after a
                        // failure, it fetches directly.
                        if (this.advanceQueue()) {
                            this.state = 0;
                            return this.current;
                        }
                        throw new NoSuchElementException();
                }
        }
    }

    @Override
    public final void remove() {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }

    public StringSplitIterator(RingBuffer input) {
        this.kind = 1;
        this.input = input;
        // state keeps its default of 0, so the first hasNext or next fetches from head, with
        // offset holding the element count.
        this.offset = input.size;
        this.searchIndex = input.head;
    }
}
