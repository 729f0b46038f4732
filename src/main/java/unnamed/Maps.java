package unnamed;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Map builders (Kotlin's MapsKt): insertion order is kept and null values are allowed. */
public final class Maps {
    public static final Map EMPTY = Collections.emptyMap();

    public static Map mapOf(KeyValue... pairs) {
        if (pairs.length == 0) {
            return EMPTY;
        }
        LinkedHashMap map = new LinkedHashMap(mapCapacity(pairs.length));
        for (KeyValue pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }

    public static LinkedHashMap plus(Map map, Map other) {
        LinkedHashMap result = new LinkedHashMap(map);
        result.putAll(other);
        return result;
    }

    /** A capacity that holds the given number of entries without a rehash. */
    public static int mapCapacity(int expected) {
        if (expected < 0) {
            return expected;
        }
        if (expected < 3) {
            return expected + 1;
        }
        if (expected < (1 << 30)) {
            return (int) (expected / 0.75f + 1f);
        }
        return Integer.MAX_VALUE;
    }
}
