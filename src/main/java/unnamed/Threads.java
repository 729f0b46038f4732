package unnamed;

/** Kotlin's thread(): starts a named non-daemon thread that runs the block. */
public final class Threads {
    public static Thread start(String name, Action block) {
        Thread thread = new Thread(() -> block.invoke(), name);
        thread.start();
        return thread;
    }
}
