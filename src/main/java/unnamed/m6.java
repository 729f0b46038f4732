package unnamed;

import java.util.Iterator;

/** A sequence of the elements for which the predicate gives sendWhen (Kotlin's FilteringSequence). */
public final class m6 implements cm {
    public final cm sequence;
    public final Invokable predicate;
    public final boolean sendWhen;

    /** sendWhen 1 keeps the elements that pass, 0 those that fail. */
    public m6(cm sequence, Invokable predicate, int sendWhen) {
        this.sequence = sequence;
        this.predicate = predicate;
        this.sendWhen = sendWhen != 0;
    }

    @Override
    public Iterator iterator() {
        return new i8(this);
    }
}
