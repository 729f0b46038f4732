/*
 * Stands in for the androidx.window.sidecar extension API, which a device's firmware provides and
 * no registry serves. Only the members the app calls are here; a device (or a test) supplies the
 * values by overriding them.
 */
package androidx.window.sidecar;

import android.graphics.Rect;

public class SidecarDisplayFeature {
    public int getType() {
        return 0;
    }

    public Rect getRect() {
        return new Rect();
    }
}
