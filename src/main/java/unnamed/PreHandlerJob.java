/*
 * A context element stored under the handler key that also serves as an exception handler.
 */
package unnamed;

public final class PreHandlerJob extends ContextElement implements ExceptionHandler {
    private volatile Object _preHandler;

    public PreHandlerJob() {
        super(JobKey.HANDLER_KEY);
        this._preHandler = this;
    }
}
