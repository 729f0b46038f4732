package unnamed;

/** The engine's image-decode holder: callback is the DecodeCallback of the pending decode, or null. */
public final class MethodCallHandler {
    public Object callback;
}
