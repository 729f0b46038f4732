/*
 * Waits for a view to be attached, then reads the window token from the activity's window
 * attributes and passes it, with the activity, to the owning tracker. The listener unregisters
 * itself on the first attach, so it reports at most once.
 */
package unnamed;

import android.app.Activity;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

public final class ActivityAttachListener implements View.OnAttachStateChangeListener
{
    public final WindowTokenTracker owner;
    /**
     * Held weakly so a pending listener does not keep the activity from being collected; once the
     * reference is cleared, the callback is skipped.
     */
    public final WeakReference activityRef;
    
    public ActivityAttachListener(final WindowTokenTracker owner, final Activity activity) {
        owner.getClass();
        this.owner = owner;
        this.activityRef = new WeakReference<>(activity);
    }
    
    @Override
    public final void onViewAttachedToWindow(final View view) {
        view.getClass();
        // Removed before any other work so that later attach events do not report again.
        view.removeOnAttachStateChangeListener(this);
        final Activity activity = (Activity)this.activityRef.get();
        IBinder token = null;
        if (activity != null) {
            final Window window = activity.getWindow();
            IBinder windowToken = null;
            if (window != null) {
                final WindowManager.LayoutParams attributes = window.getAttributes();
                windowToken = token;
                if (attributes != null) {
                    windowToken = attributes.token;
                }
            }
            token = windowToken;
        }
        // The owner is called only when the activity is still alive and its window attributes
        // supplied a non-null token.
        if (activity != null) {
            if (token != null) {
                this.owner.onWindowTokenAvailable(token, activity);
            }
        }
    }
    
    @Override
    public final void onViewDetachedFromWindow(final View view) {
        view.getClass();
    }
}
