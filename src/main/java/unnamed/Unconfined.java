/*
 * A memberless TaskContext, reached through the shared INSTANCE constant.
 */
package unnamed;

public final class Unconfined implements TaskContext {
    public static final Unconfined INSTANCE = new Unconfined();
}
