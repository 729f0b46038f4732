/*
 * A stateless marker with one shared instance and no behavior.
 */
package unnamed;

public final class DefaultOptions {
    public static final DefaultOptions INSTANCE = new DefaultOptions();
}
