package unnamed;

import java.util.Collections;
import java.util.List;

/** The shared empty list: immutable and RandomAccess. */
public final class EmptyLists {
    public static final List INSTANCE = Collections.emptyList();
}
