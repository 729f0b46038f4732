/*
 * Compares two chars, optionally ignoring case.
 */
package unnamed;

/** Kotlin's Char.equals(other, ignoreCase). */
public final class CharComparison {
    public static boolean matches(char first, char second, boolean ignoreCase) {
        if (first == second) {
            return true;
        }
        if (!ignoreCase) {
            return false;
        }
        // Matches when the upper-case forms agree or, failing that, when those upper-case forms
        // lower-case to the same char.
        char upperFirst = Character.toUpperCase(first);
        char upperSecond = Character.toUpperCase(second);
        return upperFirst == upperSecond || Character.toLowerCase(upperFirst) == Character.toLowerCase(upperSecond);
    }
}
