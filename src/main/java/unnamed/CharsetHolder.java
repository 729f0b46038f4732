package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** The UTF-8 charset (Kotlin's Charsets.UTF_8). */
public final class CharsetHolder {
    public static final Charset CHARSET = StandardCharsets.UTF_8;
}
