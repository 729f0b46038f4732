/*
 * Null-checked string helpers. replaceAll and replaceFirst find matches with StringsKt.indexOf and
 * rebuild the text in a StringBuilder. The prefix tests use a flag to choose between exact and
 * case-insensitive comparison, and equalsIgnoreCase treats two nulls as equal.
 */
package unnamed;

public abstract class StringUtil extends TextBase {
    public static boolean endsWith(String str, String str2) {
        // getClass() makes a null str fail at once with a NullPointerException.
        str.getClass();
        return str.endsWith(str2);
    }

    public static boolean equalsIgnoreCase(String str, String str2) {
        // Null-safe: two nulls are equal, and one null against a non-null is not.
        return str == null ? str2 == null : str.equalsIgnoreCase(str2);
    }

    public static String replaceAll(String str, String str2, String str3) {
        str.getClass();
        int indexOf2 = StringsKt.indexOf(str, str2, 0, false);
        if (indexOf2 < 0) {
            return str;
        }
        int length = str2.length();
        // An empty pattern still advances the search by one character
        int step = 1;
        if (length >= 1) {
            step = length;
        }
        // Sizes the builder for a single replacement; it is only a starting capacity, and a
        // negative sum from int overflow is reported as OutOfMemoryError.
        int length2 = str.length() - length;
        int length3 = length2 + str3.length();
        if (length3 < 0) {
            throw new OutOfMemoryError();
        }
        StringBuilder sb = new StringBuilder(length3);
        int i = 0;
        // Trace for ("a.b.c", ".", "-"): copy "a" and "-", resume at 2. The next match at 3 copies
        // "b" and "-", resume at 4. No further match ends the loop, "c" is appended, and the
        // result is "a-b-c".
        do {
            sb = sb.append(str, i, indexOf2).append(str3);
            i = indexOf2 + length;
            // Stops once a match sits at the very end of str, which only an empty pattern can
            // report.
            if (indexOf2 >= str.length()) {
                break;
            }
            indexOf2 = StringsKt.indexOf(str, str2, indexOf2 + step, false);
        } while (indexOf2 > 0);
        sb.append(str, i, str.length());
        return sb.toString();
    }

    public static String replaceFirst(String str, String str2, String str3) {
        str.getClass();
        int indexOf2 = StringsKt.indexOf(str, str2, 0, false);
        if (indexOf2 < 0) {
            return str;
        }
        // End of the match; for ("a.b.c", ".", "-") it is 2, giving "a-b.c". A value below the
        // start means the int sum overflowed.
        int length = str2.length() + indexOf2;
        if (length >= indexOf2) {
            return new StringBuilder().append(str, 0, indexOf2).append((CharSequence) str3).append(str, length, str.length()).toString();
        }
        ThrowHelpers.throwIndexOutOfBounds("End index (", length, ") is less than start index (", indexOf2, ").");
        return null;
    }

    public static boolean startsWith(String str, String str2, boolean z) {
        str.getClass();
        // With z set, regionMatches compares the prefix case-insensitively; otherwise plain
        // startsWith is used.
        return !z ? str.startsWith(str2) : z ? str.regionMatches(true, 0, str2, 0, str2.length()) : str.regionMatches(0, str2, 0, str2.length());
    }

    public static boolean startsWithAt(String str, String str2, int i, boolean z) {
        str.getClass();
        // Like startsWith, but the comparison begins at offset i of str.
        return !z ? str.startsWith(str2, i) : z ? str.regionMatches(true, i, str2, 0, str2.length()) : str.regionMatches(i, str2, 0, str2.length());
    }
}
