package unnamed;

/** Passes every JSON key but "type", which a server message carries apart from its payload. */
public final class KeyFilter implements Invokable {
    @Override
    public Object invoke(Object key) {
        return !"type".equals(key);
    }
}
