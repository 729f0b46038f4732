package unnamed;

/** String concatenations that the build moved out of their callers. */
public final class Strings {
    public static String concat(String prefix, int value) {
        return prefix + value;
    }

    public static String format(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }
}
