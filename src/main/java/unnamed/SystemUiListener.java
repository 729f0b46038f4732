/*
 * Forwards system UI visibility changes by posting a PostedUiChange, built from this listener and
 * the new flags, to the view's message queue.
 */
package unnamed;

import android.view.View;

public final class SystemUiListener implements View.OnSystemUiVisibilityChangeListener {
    public final UiVisibilityOwner owner;
    public final View view;

    public SystemUiListener(
            UiVisibilityOwner owner,
            View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void onSystemUiVisibilityChange(final int visibility) {
        view.post(new PostedUiChange(this, visibility));
    }
}
