/*
 * Drives one request/response exchange of a RealCall over a codec and the connection behind it.
 * Failures met while reading headers or reported to finishExchange go through trackFailure.
 * trackFailure marks this exchange failed, informs the finder and, under the connection's lock,
 * updates the connection's refusal and route-failure counters and its noNewExchanges flag.
 * finishExchange then passes completion to call.messageDone. newWebSocketStreams hands the
 * connection's raw source and sink to a websocket after ending the call's timeout.
 */
package unnamed;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

public final class Exchange {
    public final ExchangeCodec codec;
    public final RealCall call;
    public boolean failed;
    public final ExchangeFinder finder;
    public final RealConnection connection;

    /**
     * The failure is recorded before messageDone so the connection counters already reflect it.
     * The result is whatever messageDone returns.
     */
    public final IOException finishExchange(boolean responseDone, boolean requestDone, IOException exception) {
        if (exception != null) {
            this.trackFailure(exception);
        }
        return this.call.messageDone(this, requestDone, responseDone, exception);
    }

    public final WebSocketStreams newWebSocketStreams() throws SocketException {
        RealCall call = this.call;
        // The timeout may be ended early only once; a second call throws IllegalStateException
        // with "Check failed.".
        if (!call.timeoutEarlyExit) {
            call.timeoutEarlyExit = true;
            call.timeout.exit();
            RealConnection realConnection = this.codec.getConnection();
            // These getClass calls are null checks that throw NullPointerException if the
            // connection, socket, source or sink is missing.
            realConnection.getClass();
            Socket socket = realConnection.socket;
            socket.getClass();
            RealBufferedSource source = realConnection.source;
            source.getClass();
            BufferedSink sinkWrapper = realConnection.sink;
            sinkWrapper.getClass();
            // A read timeout of 0 means reads block without limit, which a long-lived websocket
            // needs. noNewExchanges then keeps the connection from carrying further exchanges.
            socket.setSoTimeout(0);
            realConnection.noNewExchanges();
            return new WebSocketStreams(source, sinkWrapper, this);
        }
        ThrowHelpers.throwIllegalStateWithMessage("Check failed.");
        return null;
    }

    public final ResponseBuilder readResponseHeaders(boolean expectContinue) {
        ExchangeCodec codec = this.codec;
        try {
            ResponseBuilder builder = codec.readResponseHeaders(expectContinue);
            // A null builder is returned as is, with no exchange linked.
            if (builder != null) {

                builder.exchange = this;
            }
            return builder;
        } catch (IOException exception) {
            this.trackFailure(exception);
            // The original IOException is rethrown unchanged even though the method declares no
            // checked exceptions.
            throw Exchange.<RuntimeException>rethrowUnchecked(exception);
        }
    }

    public final void trackFailure(IOException exception) {
        this.failed = true;
        this.finder.trackFailure(exception);
        RealConnection realConnection = this.codec.getConnection();
        RealCall realCall = this.call;
        synchronized(realConnection) {
            // For error code 8 the first refusal on a connection is tolerated: refusedStreamCount
            // going 0 to 1 changes nothing, but 1 to 2 retires the connection and counts a route
            // failure. Code 9 on a websocket call is ignored; any other code retires the
            // connection.
            if (exception instanceof StreamResetException) {
                if (((StreamResetException)exception).errorCode == 8) {
                    realConnection.refusedStreamCount++;
                    if (realConnection.refusedStreamCount > 1) {
                        realConnection.noNewExchanges = true;
                        ++realConnection.routeFailureCount;
                    }
                } else if (((StreamResetException)exception).errorCode != 9 || !realCall.forWebSocket) {
                    realConnection.noNewExchanges = true;
                    ++realConnection.routeFailureCount;
                }
            } else if (realConnection.http2Connection == null || exception instanceof ConnectionShutdownException) {
                realConnection.noNewExchanges = true;
                if (realConnection.successCount == 0) {
                    RealConnection.connectFailed(realCall.client, realConnection.route, exception);
                    ++realConnection.routeFailureCount;
                }
            }
        }
    }

    public Exchange(RealCall call, ExchangeFinder finder, ExchangeCodec codec) {
        // Null check on finder, throwing NullPointerException before any field is set.
        finder.getClass();
        this.call = call;
        this.finder = finder;
        this.codec = codec;
        this.connection = codec.getConnection();
    }

    // Throws a checked exception without declaring it in the throws clause.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is unchecked, so the given exception object itself is thrown, whatever T
        // is.
        throw (T) thrown;
    }
}
