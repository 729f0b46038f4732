package unnamed;

import kotlin.jvm.functions.Function1;

/** Passes every JSON key but "type", which a server message carries apart from its payload. */
public final class KeyFilter implements Function1 {
    @Override
    public Object invoke(Object key) {
        return !"type".equals(key);
    }
}
