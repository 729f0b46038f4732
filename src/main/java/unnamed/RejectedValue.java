package unnamed;

import android.util.Log;

/**
 * A value that failed a check. Mode 1 (strict) throws on getValue, mode 2 logs the message; both
 * then give no value.
 */
public final class RejectedValue extends CheckedValue {
    public final String message;
    public final int mode;

    public RejectedValue(Object value, String message, JobKey logger, int mode) {
        this.message = message;
        this.mode = mode;
    }

    @Override
    public final CheckedValue withFilter(String message, Invokable condition) {
        return this;
    }

    @Override
    public final Object getValue() {
        if (mode == 1) {
            throw new IllegalStateException(message);
        }
        if (mode == 2) {
            Log.d("RejectedValue", message);
        }
        return null;
    }
}
