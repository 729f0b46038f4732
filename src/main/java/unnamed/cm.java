package unnamed;

import java.util.Iterator;

/** A lazily iterated sequence (Kotlin's Sequence). */
public interface cm {
    Iterator iterator();
}
