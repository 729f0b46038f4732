package unnamed;

/**
 * One 8 KiB piece of a Buffer2, in a circular list. Bytes live in data[pos, limit). e says whether
 * this buffer owns the segment and may append to it.
 */
public final class Segment {
    public static final int SIZE = 8192;

    public final byte[] data = new byte[SIZE];
    public int pos;
    public int limit;
    public boolean e = true;
    public Segment next;
    public Segment prev;
}
