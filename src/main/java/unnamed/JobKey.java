package unnamed;

/** A context key (the Job key, the exception handler key); also the tag a rejected value logs under. */
public final class JobKey {
    public static final JobKey KEY = new JobKey();
    public static final JobKey HANDLER_KEY = new JobKey();
}
