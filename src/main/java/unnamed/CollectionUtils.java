package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

/** List and set helpers (Kotlin's CollectionsKt). */
public final class CollectionUtils {
    /** A fixed-size list view of the array. */
    public static List listOf(Object... elements) {
        return Arrays.asList(elements);
    }

    public static List listOf(Object element) {
        return Collections.singletonList(element);
    }

    public static Set setOf(Object... elements) {
        return new LinkedHashSet(Arrays.asList(elements));
    }

    /** A copy, so later changes to the source do not show in it. */
    public static Set toSet(Iterable iterable) {
        LinkedHashSet set = new LinkedHashSet();
        for (Object element : iterable) {
            set.add(element);
        }
        return set;
    }

    public static Object first(Iterable iterable) {
        Iterator iterator = iterable.iterator();
        if (!iterator.hasNext()) {
            throw new NoSuchElementException("Collection is empty.");
        }
        return iterator.next();
    }

    public static Iterable asIterable(Collection collection) {
        return new ArrayList(collection);
    }

    public static int collectionSizeOrDefault(Iterable iterable) {
        return iterable instanceof Collection ? ((Collection) iterable).size() : 10;
    }

    /** OkHttp's StatusLine.parse: "HTTP/1.1 200 OK" and the like; ProtocolException if malformed. */
    public static okhttp3.internal.http.StatusLine parseStatusLine(String statusLine) throws java.io.IOException {
        return okhttp3.internal.http.StatusLine.Companion.parse(statusLine);
    }
}
