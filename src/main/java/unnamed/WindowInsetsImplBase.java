/*
 * Base for the insets work behind a compat wrapper. It holds the platform insets and root insets
 * that may be set later, and subclasses supply consumption, stable insets and the consumed check.
 */
package unnamed;

import android.graphics.Insets;
import android.view.WindowInsets;

/** The work behind a WindowInsetsCompat (host) over its platform insets. */
public abstract class WindowInsetsImplBase {
    public final WindowInsets platformInsets;
    /**
     * Null until setRootInsets is called.
     */
    public WindowInsetsCompat rootInsets;

    public WindowInsetsImplBase(WindowInsetsCompat host, WindowInsets platformInsets) {
        this.platformInsets = platformInsets;
    }

    public abstract WindowInsetsCompat consumeStableInsets();

    public abstract WindowInsetsCompat consumeSystemWindowInsets();

    public abstract Insets getStableInsets();

    public abstract boolean isConsumed();

    public void setRootInsets(WindowInsetsCompat rootInsets) {
        this.rootInsets = rootInsets;
    }
}
