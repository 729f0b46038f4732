package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Kotlin's Intrinsics (a, j), with writeText (m) merged in. */
public final class sd {
    /** Null-safe equals. */
    public static boolean a(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /** A lateinit property was read before it was set. */
    public static void j(String property) {
        throw new IllegalStateException("lateinit property " + property + " has not been initialized");
    }

    /** Writes the text as UTF-8, replacing the file's content. */
    public static void m(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
