package unnamed;

import java.io.IOException;

import okhttp3.Headers;

/**
 * Reads header lines (OkHttp's HeadersReader). The status line and all header lines share one
 * 256 KiB budget.
 */
public final class BufferSourceWrapper {
    public final RealBufferedSource source;
    public long headerLimit = 262144L;

    public BufferSourceWrapper(RealBufferedSource source) {
        this.source = source;
    }

    /** Header lines up to the blank line that ends them. */
    public Headers.Builder readHeaders() throws IOException {
        Headers.Builder builder = new Headers.Builder();
        while (true) {
            String line = source.readUtf8LineStrict(headerLimit);
            headerLimit -= line.length();
            if (line.isEmpty()) {
                return builder;
            }
            builder.addLenient$okhttp(line);
        }
    }
}
