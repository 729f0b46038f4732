/*
 * Static helpers that each build an exception message and throw, never returning normally. Each
 * message is the leading string followed by the other arguments appended in order, so ("size ", 3)
 * becomes "size 3". Two helpers throw checked exceptions without declaring them by passing them
 * through sneakyThrow.
 */
package unnamed;

import java.io.IOException;

public final class ThrowHelpers implements ThrowSupport
{
    public static void throwClassCastException() {
        throw new ClassCastException();
    }

    public static void throwIllegalArgument(final Object obj) {
        throw new IllegalArgumentException(obj.toString());
    }

    public static void throwIllegalArgumentWithMessage(final String s) {
        throw new IllegalArgumentException(s);
    }

    public static void throwIllegalStateWithIndex(final String s, final int i) {
        throw new IllegalStateException(new StringBuilder(s).append(i).toString());
    }

    public static void throwIllegalArgumentWithDetails(final String s, final int i, final Object o, final int i2) {
        throw new IllegalArgumentException(new StringBuilder(s).append(i).append(o).append(i2).toString());
    }

    /**
     * The message joins all five arguments in order; for example, ("Index ", 5, " out of ", 3, "")
     * reads "Index 5 out of 3".
     */
    public static void throwIndexOutOfBounds(final String s, final int i, final Object o, final int i2, final Object o2) {
        throw new IndexOutOfBoundsException(new StringBuilder(s).append(i).append(o).append(i2).append(o2).toString());
    }

    public static void throwIllegalArgumentWithLong(final String s, final long l) {
        throw new IllegalArgumentException(new StringBuilder(s).append(l).toString());
    }

    /**
     * Unlike the message-only IOException helper, this one declares IOException, so callers must
     * handle it.
     */
    public static void throwIOException(final String str, final Object obj) throws IOException {
        throw new IOException(new StringBuilder(str).append(obj).toString());
    }

    public static void throwIllegalStateWithDetails(final String s, final Object o, final Object o2) {
        throw new IllegalStateException(new StringBuilder(s).append(o).append(o2).toString());
    }

    public static void throwIllegalStateWithMessage(final String s) {
        throw new IllegalStateException(s);
    }

    public static void throwIllegalStateWithValue(final String s, final Object obj) {
        throw new IllegalStateException(new StringBuilder(s).append(obj).toString());
    }

    public static void throwIllegalArgumentWithValues(final String s, final Object o, final Object o2) {
        throw new IllegalArgumentException(new StringBuilder(s).append(o).append(o2).toString());
    }

    public static void throwIOExceptionWithMessage(final String s) {
        // The IOException is created and caught only to be rethrown through sneakyThrow, so
        // callers need no throws clause.
        try {
            throw new IOException(s);
        }
        catch (final Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static void throwIllegalArgumentWithValue(final String str, final Object obj) {
        throw new IllegalArgumentException(new StringBuilder(str).append(obj).toString());
    }

    public static void throwNoSuchField(final String str, final Object obj) {
        try {
            throw new NoSuchFieldException(new StringBuilder(str).append(obj).toString());
        }
        catch (final Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original exception leaves unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
