/*
 * Pairs two values, either of which may be null. Equality and the hash both come from the two
 * parts.
 */
package unnamed;

import java.util.Objects;

/** Two values as one (Kotlin's Pair); equal when both parts are equal. */
public final class KeyValue {
    public final Object first;
    public final Object second;

    public KeyValue(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof KeyValue)) {
            return false;
        }
        KeyValue pair = (KeyValue) other;
        return Objects.equals(first, pair.first) && Objects.equals(second, pair.second);
    }

    @Override
    public int hashCode() {
        // Mixes the parts as 31 times the first hash plus the second, where a null part counts as
        // 0. Swapped parts therefore usually hash differently.
        return Objects.hashCode(first) * 31 + Objects.hashCode(second);
    }
}
