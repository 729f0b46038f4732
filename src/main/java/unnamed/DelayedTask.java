/*
 * Runnable that stores a long time value and a TaskContext, both reassignable.
 */
package unnamed;

public abstract class DelayedTask implements Runnable {
    public long nanoTime;
    public TaskContext dispatcher;

    public DelayedTask(long nanoTime, TaskContext dispatcher) {
        this.nanoTime = nanoTime;
        this.dispatcher = dispatcher;
    }
}
