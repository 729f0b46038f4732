/*
 * Segments form a circular doubly linked list: head holds the oldest bytes, head.prev is the tail,
 * and a lone segment points to itself. Writes append at the tail's limit, reads and skips advance
 * the head's pos, and a segment emptied that way is unlinked at once. size is kept equal to the
 * unread bytes across all segments.
 */
package unnamed;

import java.io.EOFException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import okio.ByteString;
import okio.Timeout;

/**
 * A growable byte queue in 8 KiB segments (okio's Buffer). Bytes are written at the tail and read
 * from the head; write(Buffer, long) moves bytes from another buffer.
 */
public final class Buffer implements Source, Sink {
    public long size;
    public Segment head;

    /** The tail segment, with room for at least minCapacity bytes. */
    public Segment writableSegment(int minCapacity) {
        // An empty buffer gets a fresh segment that links to itself on both sides.
        if (head == null) {
            head = new Segment();
            head.next = head;
            head.prev = head;
            return head;
        }
        Segment tail = head.prev;
        // A tail without room, or one this buffer does not own, gets a new segment after it, so
        // bytes are never written into a segment owned elsewhere; a tail at limit 8190 asked for 4
        // bytes gets a new segment.
        if (tail.limit + minCapacity > Segment.SIZE || !tail.owner) {
            Segment added = new Segment();
            added.prev = tail;
            added.next = head;
            tail.next = added;
            head.prev = added;
            tail = added;
        }
        return tail;
    }

    // Unlinks the (empty) head segment.
    private void popHead() {
        Segment next = head.next;
        // The only segment loops to itself, so removing it leaves no segments at all.
        if (next == head) {
            head = null;
        } else {
            head.prev.next = next;
            next.prev = head.prev;
            head = next;
        }
    }

    @Override
    public void write(Buffer source, long byteCount) {
        // Refuses a move from itself and any count the source cannot supply, before a single byte
        // moves.
        if (source == this || byteCount < 0 || byteCount > source.size) {
            throw new IllegalArgumentException("byteCount " + byteCount + " of " + source.size);
        }
        while (byteCount > 0) {
            Segment from = source.head;
            // Each pass takes at most the readable span of the source's head segment and consumes
            // it there, so the source shrinks by exactly what this buffer gains.
            int n = (int) Math.min(byteCount, from.limit - from.pos);
            write(from.data, from.pos, n);
            from.pos += n;
            source.size -= n;
            if (from.pos == from.limit) {
                source.popHead();
            }
            byteCount -= n;
        }
    }

    public Buffer write(byte[] source, int offset, int byteCount) {
        int end = offset + byteCount;
        while (offset < end) {
            Segment tail = writableSegment(1);
            // Fills the tail to the segment size before asking for another; with 8 KiB segments,
            // 10000 bytes into an empty buffer fill one segment with 8192 and put 1808 in the
            // next.
            int n = Math.min(end - offset, Segment.SIZE - tail.limit);
            System.arraycopy(source, offset, tail.data, tail.limit, n);
            tail.limit += n;
            offset += n;
            size += n;
        }
        return this;
    }

    public Buffer write(byte[] source, int byteCount) {
        return write(source, 0, byteCount);
    }

    public int write(ByteBuffer source) {
        int count = source.remaining();
        byte[] bytes = new byte[count];
        source.get(bytes);
        write(bytes, 0, count);
        return count;
    }

    public Buffer writeUtf8(String string) {
        byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
        return write(bytes, 0, bytes.length);
    }

    public Buffer writeByteString(ByteString byteString) {
        byte[] bytes = byteString.toByteArray();
        return write(bytes, 0, bytes.length);
    }

    public Buffer writeByte(int b) {
        Segment tail = writableSegment(1);
        tail.data[tail.limit++] = (byte) b;
        size++;
        return this;
    }

    public Buffer writeShort(int s) {
        // Big-endian: writeShort(0x1234) writes 0x12 then 0x34, and writeInt writes its high short
        // first.
        return writeByte(s >>> 8).writeByte(s);
    }

    public Buffer writeInt(int i) {
        return writeShort(i >>> 16).writeShort(i);
    }

    /** The byte at pos, counted from the head. */
    public byte getByte(long pos) {
        Segment s = head;
        // Skips whole segments until pos falls inside one; the caller must keep pos below size.
        while (pos >= s.limit - s.pos) {
            pos -= s.limit - s.pos;
            s = s.next;
        }
        return s.data[(int) (s.pos + pos)];
    }

    /** The first index of b in [fromIndex, toIndex), or -1. */
    public long indexOf(byte b, long fromIndex, long toIndex) {
        // toIndex is clamped to size and fromIndex to 0, so an empty or inverted range gives -1.
        long end = Math.min(toIndex, size);
        for (long i = Math.max(fromIndex, 0L); i < end; i++) {
            if (getByte(i) == b) {
                return i;
            }
        }
        return -1L;
    }

    /**
     * Returns only what the head segment holds, which may be fewer than byteCount; readByteArray
     * loops until the full count is read.
     */
    public int read(byte[] sink, int offset, int byteCount) {
        if (size == 0) {
            return -1;
        }
        Segment s = head;
        int n = Math.min(byteCount, s.limit - s.pos);
        System.arraycopy(s.data, s.pos, sink, offset, n);
        s.pos += n;
        size -= n;
        if (s.pos == s.limit) {
            popHead();
        }
        return n;
    }

    public byte[] readByteArray(long byteCount) throws EOFException {
        // Checked first, so a short buffer loses no bytes before the EOFException.
        if (byteCount > size) {
            throw new EOFException();
        }
        byte[] result = new byte[(int) byteCount];
        int offset = 0;
        while (offset < result.length) {
            offset += read(result, offset, result.length - offset);
        }
        return result;
    }

    public String readUtf8(long byteCount) throws EOFException {
        return new String(readByteArray(byteCount), StandardCharsets.UTF_8);
    }

    /** Reads the line that ends at newline (an index of '\n'), dropping "\n" or "\r\n". */
    public String readUtf8Line(long newline) throws EOFException {
        // For "ab\r\n" newline is 3: the '\r' at index 2 is found, "ab" is read and both
        // terminator bytes are skipped.
        if (newline > 0 && getByte(newline - 1) == '\r') {
            String line = readUtf8(newline - 1);
            skip(2L);
            return line;
        }
        String line = readUtf8(newline);
        skip(1L);
        return line;
    }

    public void skip(long byteCount) throws EOFException {
        while (byteCount > 0) {
            // Skipping past the end throws, but the bytes skipped before that are already
            // consumed.
            if (head == null) {
                throw new EOFException();
            }
            int n = (int) Math.min(byteCount, head.limit - head.pos);
            size -= n;
            byteCount -= n;
            head.pos += n;
            if (head.pos == head.limit) {
                popHead();
            }
        }
    }

    public void clear() {
        // Drops the whole segment list at once without walking it.
        head = null;
        size = 0L;
    }

    @Override
    public long read(Buffer sink, long byteCount) {
        if (size == 0L) {
            return -1L;
        }
        // Moves whatever is available up to byteCount; -1 above marks an empty buffer as end of
        // input.
        long n = Math.min(byteCount, size);
        sink.write(this, n);
        return n;
    }

    /**
     * Nothing lies beneath this buffer, so flush and close have no work to do.
     */
    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }

    @Override
    public Timeout timeout() {
        return Timeout.NONE;
    }
}
