/*
 * String helpers for searching, trimming, taking prefixes and splitting, for plain strings and for
 * general char sequences. Most searches take a fast path through String's own indexOf when the
 * input is a String and no case folding is asked for. Otherwise they scan position by position
 * with a char comparison that can ignore case. The split helper uses indexOf for a single
 * delimiter and, for several delimiters, a sequence of match ranges driven by the service task's
 * char search.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public abstract class StringsKt extends StringUtil
{
    /**
     * Returns everything after the first delimiter, or the whole string when the delimiter is
     * absent: "a=b=c" with "=" gives "b=c".
     */
    public static String substringAfter(final String s, final String delimiter) {
        final int index = indexOf(s, delimiter, 0, false);
        if (index == -1) {
            return s;
        }
        return s.substring(delimiter.length() + index, s.length());
    }
    
    /**
     * Clamps n to the length, so take("abc", 5) gives "abc"; a negative n throws
     * IllegalArgumentException, and the null return is never reached.
     */
    public static String take(final String str, final int n) {
        if (n >= 0) {
            final int length = str.length();
            return str.substring(0, (n > length) ? length : n);
        }
        ThrowHelpers.throwIllegalArgument(Strings.format(n, "Requested character count ", " is less than zero."));
        return null;
    }
    
    /**
     * Moves a start index forward past leading blanks, then an end index back past trailing ones;
     * "  ab " gives start 2 and end 3, so "ab", and an all-blank input ends with start past end
     * and yields an empty sequence.
     */
    public static CharSequence trim(final CharSequence charSequence) {
        charSequence.getClass();
        int endIndex = charSequence.length() - 1;
        int startIndex = 0;
        boolean startFound = false;
        while (startIndex <= endIndex) {
            // Reads the front char until the first non-blank is found, then reads the back char.
            final char current = charSequence.charAt(!startFound ? startIndex : endIndex);
            final boolean blank = Character.isWhitespace(current) || Character.isSpaceChar(current);
            if (!startFound) {
                if (!blank) {
                    startFound = true;
                }
                else {
                    ++startIndex;
                }
            }
            else {
                if (!blank) {
                    break;
                }
                --endIndex;
            }
        }
        return charSequence.subSequence(startIndex, endIndex + 1);
    }
    
    public static boolean containsChar(final CharSequence charSequence, final char c) {
        charSequence.getClass();
        // Flag 2 makes the search start at 0.
        return indexOfChar(charSequence, c, 0, 2) >= 0;
    }
    
    public static boolean containsString(final CharSequence charSequence, final String s) {
        charSequence.getClass();
        return indexOf(charSequence, s, 0, false) >= 0;
    }
    
    /**
     * Finds the first index at or after startIndex where other occurs, or -1; a negative start is
     * treated as 0.
     */
    public static final int indexOf(final CharSequence charSequence, String other, int startIndex, final boolean ignoreCase) {
        charSequence.getClass();
        other.getClass();
        if (!ignoreCase && charSequence instanceof String) {
            return ((String)charSequence).indexOf(other, startIndex);
        }
        final int length = charSequence.length();
        startIndex = startIndex < 0 ? 0 : startIndex;
        final int currentLength = charSequence.length();
        // Candidate start positions run from startIndex up to the sequence length in steps of 1.
        final IntProgression indices = new IntRange(startIndex, length > currentLength ? currentLength : length, 1);
        final int step = indices.step;
        final int last = indices.last;
        // Strings are compared with regionMatches, which is false wherever the match would run
        // past the end.
        if (charSequence instanceof String && other != null) {
            if ((step > 0 && startIndex <= last) || (step < 0 && last <= startIndex)) {
                while (true) {
                    final String string = (String)charSequence;
                    final int otherLength = other.length();
                    boolean regionMatches;
                    if (!ignoreCase) {
                        regionMatches = other.regionMatches(0, string, startIndex, otherLength);
                    }
                    else {
                        regionMatches = other.regionMatches(ignoreCase, 0, string, startIndex, otherLength);
                    }
                    if (regionMatches) {
                        return startIndex;
                    }
                    if (startIndex == last) {
                        break;
                    }
                    startIndex += step;
                }
            }
        }
        else {
            if ((step > 0 && startIndex <= last) || (step < 0 && last <= startIndex)) {
                while (true) {
                    final int otherLength = other.length();
                    boolean matches = false;
                    // Positions where other would run off the end are skipped without comparing
                    // chars.
                    if (startIndex >= 0 && other.length() - otherLength >= 0 && startIndex <= charSequence.length() - otherLength) {
                        matches = true;
                        for (int j = 0; j < otherLength; ++j) {
                            if (!CharComparison.matches(other.charAt(j), charSequence.charAt(startIndex + j), ignoreCase)) {
                                matches = false;
                                break;
                            }
                        }
                    }
                    if (matches) {
                        return startIndex;
                    }
                    // Stops after checking the last candidate instead of stepping past it.
                    if (startIndex == last) {
                        break;
                    }
                    startIndex += step;
                }
            }
        }
        return -1;
    }
    
    public static int indexOfChar(final CharSequence charSequence, final char c, final int n, final int flags) {
        int startIndex = n;
        // Bit 2 marks the start index as defaulted
        if ((flags & 0x2) != 0x0) {
            startIndex = 0;
        }
        charSequence.getClass();
        if (!(charSequence instanceof String)) {
            // Non-String sequences reuse the any-of search with a one-char set.
            return indexOfAny(charSequence, new char[] { c }, startIndex, false);
        }
        return ((String)charSequence).indexOf(c, startIndex);
    }
    
    /**
     * Returns the first index at or after startIndex whose char matches any char in array, or -1;
     * an empty sequence or a start past the end gives -1 at once.
     */
    public static final int indexOfAny(final CharSequence charSequence, final char[] array, int startIndex, final boolean ignoreCase) {
        charSequence.getClass();
        if (!ignoreCase && array.length == 1 && charSequence instanceof String) {
            // A single case-sensitive char on a String goes straight to String.indexOf.
            final char single = ByteArrayUtil.single(array);
            return ((String)charSequence).indexOf(single, startIndex);
        }
        if (startIndex < 0) {
            startIndex = 0;
        }
        final int lastIndex = charSequence.length() - 1;
        if (startIndex <= lastIndex) {
            while (true) {
                final char current = charSequence.charAt(startIndex);
                for (final char candidate : array) {
                    if (CharComparison.matches(candidate, current, ignoreCase)) {
                        return startIndex;
                    }
                }
                if (startIndex == lastIndex) {
                    return -1;
                }
                ++startIndex;
            }
        }
        return -1;
    }
    
    /**
     * Empty input counts as blank; any char that is neither whitespace nor a space char makes the
     * result false.
     */
    public static boolean isBlank(final CharSequence charSequence) {
        charSequence.getClass();
        for (int i = 0; i < charSequence.length(); ++i) {
            final char current = charSequence.charAt(i);
            if (!Character.isWhitespace(current) && !Character.isSpaceChar(current)) {
                return false;
            }
        }
        return true;
    }
    
    public static int lastIndexOfChar(final String s, final char c, final int startIndex, final int flags) {
        int fromIndex = startIndex;
        // Bit 2 marks the start index as defaulted
        if ((flags & 0x2) != 0x0) {
            // Searches backward from the last char, so "a.b.c" and '.' give 3.
            fromIndex = s.length() - 1;
        }
        return s.lastIndexOf(c, fromIndex);
    }
    
    /**
     * Splits on any char in array and keeps empty parts: "a,,b" on ',' gives ["a", "", "b"], and
     * "a," gives ["a", ""]; with no delimiter the result is a one-item list holding s.
     */
    public static List split(final String s, final char[] array) {
        if (array.length == 1) {
            final String delimiter = String.valueOf(array[0]);
            int index = indexOf(s, delimiter, 0, false);
            if (index != -1) {
                final ArrayList list = new ArrayList(10);
                int start = 0;
                do {
                    list.add(s.subSequence(start, index).toString());
                    // The next search starts just past the delimiter, so adjacent delimiters
                    // produce empty parts.
                    start = delimiter.length() + index;
                    index = indexOf(s, delimiter, start, false);
                } while (index != -1);
                // The text after the last delimiter is always added, even when it is empty.
                list.add(s.subSequence(start, s.length()).toString());
                return list;
            }
            return CollectionUtils.listOf(s.toString());
        }
        else {
            // Kind 3 of the service task falls to its default case, the any-of delimiter search
            // that yields each match position.
            final SplitSource sequence = new SplitSource(s, new PttServiceTask(3, array), 0);
            final SequenceIterable ranges = new SequenceIterable(sequence);
            final ArrayList<String> parts = new ArrayList<String>(CollectionUtils.collectionSizeOrDefault(ranges));
            final StringSplitIterator iterator = (StringSplitIterator) ranges.iterator();
            while (iterator.hasNext()) {
                final IntProgression range = (IntRange) iterator.next();
                range.getClass();
                // Ranges include last, so one is added to get the exclusive substring end.
                parts.add(s.subSequence(range.first, range.last + 1).toString());
            }
            return parts;
        }
    }
}
