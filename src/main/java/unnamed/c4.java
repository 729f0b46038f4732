package unnamed;

/** Thrown when a switch over an enum meets no branch (Kotlin's NoWhenBranchMatchedException). */
public final class c4 extends RuntimeException {
    public c4() {
    }
}
