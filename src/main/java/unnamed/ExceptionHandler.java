package unnamed;

/** Marks a coroutine exception handler context element. */
public interface ExceptionHandler {
}
