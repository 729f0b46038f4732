package unnamed;

import android.app.Activity;
import android.os.IBinder;

/** Registers an activity's window with the window backend once its token is known. */
public interface WindowTokenTracker {
    void onWindowTokenAvailable(IBinder windowToken, Activity activity);
}
