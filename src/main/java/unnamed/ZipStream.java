/*
 * Pairs an in-memory buffer with zlib state working in one of two directions. Mode 1 reads
 * compressed bytes placed in the buffer back out through an inflating source. Any other mode
 * compresses data into the buffer through a deflating sink. The nowrap flag goes to both Inflater
 * and Deflater, selecting raw deflate data without the zlib header and checksum.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public final class ZipStream implements Closeable {
    public final int mode;
    public final boolean nowrap;
    public final Buffer buffer;
    public final Object zlib;
    public final Closeable stream;

    public ZipStream(int mode, boolean nowrap) {
        this.mode = mode;
        switch (mode) {
            case 1:
                {
                    this.nowrap = nowrap;
                    Buffer buffer = this.buffer = new Buffer();
                    Inflater inflater = new Inflater(nowrap);
                    zlib = inflater;
                    stream = new InflaterSource(new RealBufferedSource(buffer), inflater);
                    return;
                }
            default:
                {
                    this.nowrap = nowrap;
                    Buffer buffer = this.buffer = new Buffer();
                    // Level -1 is the default compression level.
                    Deflater deflater = new Deflater(-1, nowrap);
                    zlib = deflater;
                    stream = new DeflaterSink(buffer, deflater);
                    return;
                }
        }
    }

    @Override // java.io.Closeable, java.lang.AutoCloseable
    public final void close() throws IOException {
        // Mode 1 closes the inflating source. Every other mode closes the deflating sink.
        switch (this.mode) {
            case 1:
                ((InflaterSource) this.stream).close();
                return;
            default:
                ((DeflaterSink) this.stream).close();
                return;
        }
    }
}
