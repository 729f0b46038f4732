package unnamed;

/** A dispatcher over an executor, which close shuts down. */
public abstract class Dispatcher extends BaseDispatcher {
    public abstract void close();
}
