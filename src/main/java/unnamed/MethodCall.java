package unnamed;

import java.util.Map;

/** A method name and its arguments, as carried on a method channel. */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    /** The trailing int and boolean are the merged build's constructor markers; they are unused. */
    public MethodCall(String method, Object arguments, int kind, boolean flag) {
        this.method = method;
        this.arguments = arguments;
    }

    /** Reads one named argument from a Map; any other argument shape is refused. */
    public final Object argument(String key) {
        if (arguments == null) {
            return null;
        }
        if (arguments instanceof Map) {
            return ((Map) arguments).get(key);
        }
        throw new ClassCastException();
    }
}
