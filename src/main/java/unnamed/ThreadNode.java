package unnamed;

public final class ThreadNode {
	public static final ThreadNode SENTINEL = new ThreadNode(0);
	public volatile Thread thread;
	public volatile ThreadNode next;

	public ThreadNode() {
		// Registers the calling thread, so this must be constructed on the thread it stands for.
		ThreadRegistry.instance.setOwner(this, Thread.currentThread());
	}

	// Used for the sentinel; registers no thread.
	public ThreadNode(int i) {}
}
