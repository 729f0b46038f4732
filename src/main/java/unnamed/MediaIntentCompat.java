package unnamed;

import android.content.Intent;
import android.view.KeyEvent;

public final class MediaIntentCompat {
    // API 33 and later: the typed form of getParcelableExtra.
    public static Object getKeyEvent(Intent intent) {
        return intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT, KeyEvent.class);
    }
}
