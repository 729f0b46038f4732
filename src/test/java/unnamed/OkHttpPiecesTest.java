/*
 * Drives an HTTP/1 exchange codec over in-memory buffers. The server's bytes are preloaded into a
 * source and the request is captured in a sink, so each test can check exactly what is written and
 * read. The tests cover 100 Continue and other informational responses; fixed-length, chunked and
 * close-delimited bodies; the codec's step-order checks; and how a cut response is reported. Two
 * further tests cover a zlib stream round trip and a task queue that keeps running after a task
 * throws.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.Inflater;

import okhttp3.Headers;
import okio.ByteString;

import org.junit.Test;

public class OkHttpPiecesTest {
    private final Request get = new Request("GET", new HttpUrl("http://example.com:8080/a?b=1"), Headers.of());
    /**
     * Replaced on every codec call, so it holds only what the most recent codec wrote.
     */
    private Buffer written;

    /** A codec over in-memory streams: the server's bytes in, the request's bytes out to written. */
    private Http1Codec codec(String response, Proxy proxy) {
        Buffer in = new Buffer();
        in.writeUtf8(response);
        written = new Buffer();
        RealBufferedSource source = new RealBufferedSource(in);
        RealBufferedSink sink = new RealBufferedSink(written);
        Address address = new Address(new HttpUrl("http://example.com:8080/"), ProxySelector.getDefault());
        // The proxy on the route decides whether the request line carries only the path or the
        // absolute URL.
        Route route = new Route(address, proxy, InetSocketAddress.createUnresolved("example.com", 8080));
        return new Http1Codec(null, new RealConnection(route, null, source, sink), source, sink);
    }

    /**
     * Reads the headers, then drains the body four bytes at a time until the source returns -1, so
     * body framing is tested across many short reads.
     */
    private static String body(Http1Codec codec, Request request) throws IOException {
        ResponseBuilder response = codec.readResponseHeaders(false);
        Source source = codec.openResponseBody(
                new ErrorResponse(request, response.code, response.headers));
        Buffer buffer = new Buffer();
        while (source.read(buffer, 4) != -1L) {
        }
        return buffer.readUtf8(buffer.size);
    }

    @Test
    public void writesARequestAndReadsAFixedLengthResponseAfter100Continue() throws IOException {
        Http1Codec codec = codec("HTTP/1.1 100 Continue\r\n\r\nHTTP/1.1 200 OK\r\nContent-Length: 5\r\n\r\nhelloNEXT",
                Proxy.NO_PROXY);
        Request post = new Request("POST", get.url, Headers.of("Host", "example.com:8080", "Expect", "100-continue"));
        codec.writeRequest(post);
        // writeRequest leaves the bytes buffered in the sink, and only flushRequest pushes them
        // into written.
        assertEquals(0L, written.size);
        codec.flushRequest();
        assertEquals("POST /a?b=1 HTTP/1.1\r\nHost: example.com:8080\r\nExpect: 100-continue\r\n\r\n",
                written.readUtf8(written.size));
        // With expectContinue true, a 100 response gives null, and the next read moves on to the
        // 200.
        assertNull(codec.readResponseHeaders(true));
        assertEquals("hello", body(codec, post));
        assertEquals(6, codec.state);
        // Content-Length 5 consumes only hello. The four bytes of NEXT stay buffered in the
        // source, so the body never reads past its length.
        assertEquals(4L, ((RealBufferedSource) codec.source).buffer.size);
    }

    @Test
    public void readsAChunkedBodyAfterAnInformationalResponseThroughAProxy() throws IOException {
        Http1Codec codec = codec("HTTP/1.1 103 Early Hints\r\nLink: </s.css>\r\n\r\n"
                + "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n"
                + "5\r\nhello\r\nA;x=y\r\n, chunked!\r\n0\r\nTrailer: t\r\n\r\nNEXT",
                new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("proxy", 3128)));
        codec.writeRequest(get);
        codec.finishRequest();
        // Through an HTTP proxy the request line carries the absolute URL. A request with no
        // headers ends right after the blank line.
        assertEquals("GET http://example.com:8080/a?b=1 HTTP/1.1\r\n\r\n", written.readUtf8(written.size));
        // With expectContinue false, the 103 response is returned with its own code, and the 200
        // is read by the next call inside body.
        assertEquals(103, codec.readResponseHeaders(false).code);
        // Chunk sizes are hexadecimal, so A means ten bytes, and the ;x=y extension is skipped.
        // The zero-size chunk and the trailer that follows end the body, and NEXT stays unread.
        assertEquals("hello, chunked!", body(codec, get));
        assertEquals(4L, ((RealBufferedSource) codec.source).buffer.size);
    }

    @Test
    public void aBodyWithoutALengthEndsWithTheConnection() throws IOException {
        // An HTTP/1.0 response with neither a length nor chunking has a body that runs until the
        // stream ends. The connection therefore cannot carry another exchange.
        Http1Codec codec = codec("HTTP/1.0 200 OK\r\n\r\nuntil close", Proxy.NO_PROXY);
        codec.writeRequest(get);
        assertEquals("until close", body(codec, get));
        assertTrue(codec.getConnection().noNewExchanges);
    }

    @Test
    public void stepsOutOfOrderAndACutResponseFail() throws IOException {
        // The response is cut off partway through a header name.
        Http1Codec codec = codec("HTTP/1.1 200 OK\r\nContent-", Proxy.NO_PROXY);
        OkHttpClient client = new OkHttpClient();
        Exchange exchange = new Exchange(new RealCall(client, false), new ExchangeFinder(), codec);
        Class<IllegalStateException> state = IllegalStateException.class;
        // Each step checks the codec's state. Reading headers before writing fails in state 0, and
        // a second write or opening a body before the headers are read fails in state 1.
        assertEquals("state: 0", assertThrows(state, () -> codec.readResponseHeaders(false)).getMessage());
        codec.writeRequest(get);
        assertEquals("state: 1", assertThrows(state, () -> codec.writeRequest(get)).getMessage());
        ErrorResponse early = new ErrorResponse(get, 200, Headers.of("Content-Length", "1"));
        assertEquals("state: 1", assertThrows(state, () -> codec.openResponseBody(early)).getMessage());
        // Through the exchange, the early end becomes an IOException naming the URL with its path
        // shortened to "...". The failure also marks the exchange as failed, stops new exchanges
        // on the connection and records its route in the client's failed routes.
        assertEquals("unexpected end of stream on http://example.com:8080/...",
                assertThrows(IOException.class, () -> exchange.readResponseHeaders(false)).getMessage());
        assertTrue(exchange.failed);
        assertTrue(codec.getConnection().noNewExchanges);
        assertEquals(Set.of(codec.getConnection().route), client.routeDatabase.failedRoutes);
    }

    @Test
    public void aZlibDeflateStreamClosesIntoWrappedDataThatInflates() throws Exception {
        ZipStream deflating = new ZipStream(2, false);
        // Closing a deflating stream with nothing written still emits a complete zlib stream.
        deflating.close();
        byte[] wrapped = deflating.buffer.readByteArray(deflating.buffer.size);
        // The zlib header and Adler-32 checksum around an empty raw block.
        assertEquals("789c030000000001", ByteString.of(wrapped).hex());
        ZipStream inflating = new ZipStream(1, false);
        // The inflating stream's zlib field is a java.util.zip.Inflater, which the test feeds the
        // wrapped bytes directly.
        Inflater inflater = (Inflater) inflating.zlib;
        inflater.setInput(wrapped);
        assertEquals(0, inflater.inflate(new byte[8]));
        assertTrue(inflater.finished());
        inflating.close();
    }

    @Test
    public void theRunnerLoopDrainsATaskQueue() throws Exception {
        TaskMeta queue = new TaskMeta(new TaskDispatcher(), "Q");
        Buffer frames = new Buffer();
        Http2Connection connection = new Http2Connection(new RealBufferedSink(frames));
        connection.currentPushRequests.addAll(List.of(1, 3));
        CountDownLatch done = new CountDownLatch(3);
        // The tasks are scheduled with rising delays. The first task throws, and the later ones
        // still run.
        queue.schedule(new QueuedTask("throws", true) {
            @Override
            public long runTask() {
                throw new IllegalStateException("a failing task must not stop the queue");
            }
        }, 0L);
        // Cancelling push stream 3 removes it from the connection's push requests and writes a
        // RST_STREAM frame into frames.
        queue.schedule(new StreamCancelTask("push 3", connection, 3, List.of(), true), 1_000_000L);
        queue.schedule(new QueuedTask("repeats", true) {
            @Override
            public long runTask() {
                done.countDown();
                // A returned delay reschedules the task and -1 ends it. The latch goes from 3 to
                // 2, then 1, then 0, so the task runs exactly three times.
                return done.getCount() > 0 ? 1_000_000L : -1L;
            }
        }, 2_000_000L);
        assertTrue(done.await(15, TimeUnit.SECONDS));
        assertEquals(List.of(1), List.copyOf(connection.currentPushRequests));
        // RST_STREAM (type 3) on stream 3 with CANCEL (0x8).
        assertEquals("00000403000000000300000008", ByteString.of(frames.readByteArray(frames.size)).hex());
    }
}
