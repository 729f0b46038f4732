/*
 * Looks up the executor's remove-on-cancel setter once, when the class loads; any failure, a
 * missing method included, leaves the field null, so callers must test it before invoking.
 */
package unnamed;

import java.lang.reflect.Method;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/** ScheduledThreadPoolExecutor.setRemoveOnCancelPolicy(boolean), or null where it cannot be found. */
public final class Reflection {
    public static final Method removeOnCancelMethod;

    static {
        Method method;
        try {
            method = ScheduledThreadPoolExecutor.class.getMethod("setRemoveOnCancelPolicy", boolean.class);
        } catch (Throwable unused) {
            method = null;
        }
        removeOnCancelMethod = method;
    }
}
