package unnamed;

/** A fixed-capacity circular buffer: size elements from head, wrapping at capacity. */
public final class RingBuffer {
    public Object[] elements;
    public int capacity;
    public int size;
    public int head;
}
