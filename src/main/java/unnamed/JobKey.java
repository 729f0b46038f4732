package unnamed;

/** A context key (the Job key, the exception handler key); a checked value also carries one. */
public final class JobKey {
    public static final JobKey KEY = new JobKey();
    public static final JobKey HANDLER_KEY = new JobKey();
}
