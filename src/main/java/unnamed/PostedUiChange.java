package unnamed;

import android.view.View;

/** A system UI visibility change, run later on the view's queue. */
public final class PostedUiChange implements Runnable {
    public final SystemUiListener listener;
    public final int visibility;

    public PostedUiChange(SystemUiListener listener, int visibility) {
        this.listener = listener;
        this.visibility = visibility;
    }

    /** Without the fullscreen flag the overlays are visible. */
    @Override
    public void run() {
        listener.owner.systemChromeChanged((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0);
    }
}
