package unnamed;

import java.util.Arrays;

/** Array helpers (Kotlin's ArraysKt). */
public final class ByteArrayUtil {
    /** Unlike Arrays.copyOfRange, an end past the array throws instead of padding. */
    public static byte[] copyOfRange(byte[] array, int from, int to) {
        if (to > array.length) {
            throw new IndexOutOfBoundsException("toIndex (" + to + ") is greater than size (" + array.length + ").");
        }
        return Arrays.copyOfRange(array, from, to);
    }

    /** The only element; throws unless there is exactly one. */
    public static char single(char[] array) {
        if (array.length == 0) {
            throw new java.util.NoSuchElementException("Array is empty.");
        }
        if (array.length != 1) {
            throw new IllegalArgumentException("Array has more than one element.");
        }
        return array[0];
    }
}
