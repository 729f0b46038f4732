package unnamed;

/** Handles the method calls that arrive on one channel (Flutter's MethodCallHandler). */
public interface MethodCallHandler2 {
    void onMethodCall(MethodCall call, MethodResult result);
}
