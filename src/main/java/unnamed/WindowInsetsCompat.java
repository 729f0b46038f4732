/*
 * Wraps platform insets in a compat object whose impl is an anonymous WindowInsetsImpl bound back
 * to that same object.
 */
package unnamed;

import android.view.WindowInsets;

/** Wraps platform WindowInsets; impl does the work. */
public final class WindowInsetsCompat {
    public WindowInsetsImplBase impl;

    public static WindowInsetsCompat wrap(WindowInsets insets) {
        WindowInsetsCompat compat = new WindowInsetsCompat();
        compat.impl = new WindowInsetsImpl(compat, insets) {
        };
        return compat;
    }
}
