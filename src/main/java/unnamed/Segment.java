package unnamed;

/**
 * One 8 KiB piece of a Buffer, in a circular list. Bytes live in data[pos, limit). owner says
 * whether this buffer owns the segment and may append to it.
 */
public final class Segment {
    public static final int SIZE = 8192;

    public final byte[] data = new byte[SIZE];
    public int pos;
    public int limit;
    public boolean owner = true;
    public Segment next;
    public Segment prev;
}
