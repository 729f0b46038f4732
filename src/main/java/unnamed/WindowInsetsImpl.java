/*
 * Wraps platform window insets, forwarding the consumed state and the consume calls, and caches
 * the stable insets once they are first computed.
 */
package unnamed;

import android.view.WindowInsets;
import android.graphics.Insets;

public abstract class WindowInsetsImpl extends WindowInsetsImplBase
{
    public Insets stableInsets;
    
    public WindowInsetsImpl(final WindowInsetsCompat windowInsetsCompat, final WindowInsets windowInsets) {
        super(windowInsetsCompat, windowInsets);
        this.stableInsets = null;
    }
    
    @Override
    public WindowInsetsCompat consumeStableInsets() {
        // Returns a fresh wrapper around the platform result; this wrapper's fields are not
        // modified.
        return WindowInsetsCompat.wrap(this.platformInsets.consumeStableInsets());
    }
    
    @Override
    public WindowInsetsCompat consumeSystemWindowInsets() {
        return WindowInsetsCompat.wrap(this.platformInsets.consumeSystemWindowInsets());
    }
    
    @Override
    public final Insets getStableInsets() {
        // Built once from the four platform stable inset sides and reused on later calls.
        if (this.stableInsets == null) {
            final WindowInsets insets = this.platformInsets;
            this.stableInsets = Insets.of(insets.getStableInsetLeft(), insets.getStableInsetTop(), insets.getStableInsetRight(), insets.getStableInsetBottom());
        }
        return this.stableInsets;
    }
    
    @Override
    public boolean isConsumed() {
        return this.platformInsets.isConsumed();
    }
}
