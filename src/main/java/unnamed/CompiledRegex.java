package unnamed;

import java.util.regex.Pattern;

/** A compiled, case-insensitive regular expression (Kotlin's Regex); pattern is the java.util.regex one. */
public final class CompiledRegex {
    public final Pattern pattern;

    public CompiledRegex(String regex) {
        this.pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
    }
}
