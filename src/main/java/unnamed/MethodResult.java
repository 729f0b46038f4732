package unnamed;

/** The answer to one method call; exactly one of the three methods is called. */
public interface MethodResult {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}
