package unnamed;

/** The coroutine runtime's sentinel: no handle was registered, or the call suspended. */
public final class CoroutineSuspended {
    public static final CoroutineSuspended suspended = new CoroutineSuspended();
}
