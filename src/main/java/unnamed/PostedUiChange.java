package unnamed;

/** A system UI visibility change, run later on the view's queue. */
public final class PostedUiChange implements Runnable {
    public final SystemUiListener listener;
    public final int visibility;

    public PostedUiChange(SystemUiListener listener, int visibility) {
        this.listener = listener;
        this.visibility = visibility;
    }

    /** Without the fullscreen flag (4) the overlays are visible. */
    @Override
    public void run() {
        listener.owner.systemChromeChanged((visibility & 4) == 0);
    }
}
