/*
 * Makes a key press usable as a value in comparisons, hashed sets and maps. Down time, key code
 * and descriptor decide equality, and a null descriptor is allowed.
 */
package unnamed;

import java.util.Objects;

/** One physical key press: equal down time, device and key code mean the same press. */
public final class KeyPress {
    public final long downTime;
    public final String descriptor;
    public final int keyCode;

    public KeyPress(long downTime, String descriptor, int keyCode) {
        this.downTime = downTime;
        this.descriptor = descriptor;
        this.keyCode = keyCode;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof KeyPress)) {
            return false;
        }
        KeyPress press = (KeyPress) other;
        return downTime == press.downTime && keyCode == press.keyCode && Objects.equals(descriptor, press.descriptor);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the three fields that equals compares, so equal presses always fall into
        // the same bucket.
        return Objects.hash(downTime, descriptor, keyCode);
    }
}
