package unnamed;

/** Number helpers (Kotlin's RangesKt coerce functions and until). */
public final class NumberUtil {
    /** Keeps a volume in [0, 1]. */
    public static float clampFloat(float value) {
        return value < 0f ? 0f : value > 1f ? 1f : value;
    }

    /** coerceIn: value kept in [min, max]. */
    public static int clampInt(int value, int min, int max) {
        if (min > max) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max + " is less than minimum " + min + ".");
        }
        return value < min ? min : value > max ? max : value;
    }

    /** from until to: the range [from, to - 1]. */
    public static IntRange until(int from, int to) {
        return new IntRange(from, to - 1, 1);
    }

    /** OkHttp's task log line: queue name, the message padded to 22, then the task name. */
    public static void log(QueuedTask task, TaskMeta queue, String message) {
        TaskDispatcher.logger.fine(queue.name + " " + String.format("%-22s", message) + ": " + task.name);
    }

    /** A duration rounded to s, ms or µs and padded to 6, such as " 12 µs". */
    public static String formatNanos(long ns) {
        String s;
        if (ns <= -999500000L) {
            s = (ns - 500000000L) / 1000000000L + " s ";
        } else if (ns <= -999500L) {
            s = (ns - 500000L) / 1000000L + " ms";
        } else if (ns <= 0L) {
            s = (ns - 500L) / 1000L + " \u00b5s";
        } else if (ns < 999500L) {
            s = (ns + 500L) / 1000L + " \u00b5s";
        } else if (ns < 999500000L) {
            s = (ns + 500000L) / 1000000L + " ms";
        } else {
            s = (ns + 500000000L) / 1000000000L + " s ";
        }
        return String.format("%6s", s);
    }

    /**
     * The app suspend function that ResumableContinuation re-enters. Its steps are not in the
     * recovered code, so it ends at once with Unit.
     */
    public static Object resumeStep(Object stepper, Object context, boolean suspended, Continuation continuation) {
        return UnitValue.INSTANCE;
    }
}
