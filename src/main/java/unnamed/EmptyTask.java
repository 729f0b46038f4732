package unnamed;

/**
 * A task that does nothing and does not repeat.
 */
public final class EmptyTask extends QueuedTask {
    public static final EmptyTask INSTANCE = new EmptyTask();

    private EmptyTask() {
        super("empty", true);
    }

    @Override
    public long runTask() {
        return -1L;
    }
}
