/*
 * Carries an HTTP/1.1 exchange over one connection through an integer state. Writing request
 * headers moves it from 0 to 1, reading a final status line moves it to 4, and opening a response
 * body source moves it to 5. Any other order is rejected through the illegal-state helper. In the
 * tone-player use the same slots hold other objects: startPlayback requests audio focus, fills a
 * static track and schedules the task, and stopPlayback undoes all of it and bumps the state as a
 * generation count. The queue constructor only stores the queue and an empty task.
 */
package unnamed;

import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

import java.io.EOFException;
import java.io.IOException;
import java.net.Proxy;
import java.net.Socket;

import okhttp3.Headers;
import okhttp3.internal.http.StatusLine;

/**
 * HTTP/1.1 exchange codec. The same object slots are also used by a short
 * confirmation-tone player (audio manager, handler, track and focus request)
 * and by a task-queue holder, depending on the constructor used.
 */
public final class Http1Codec implements ExchangeCodec {
    /**
     * In the HTTP use this is the exchange step: 0 means headers are pending, 1 to 3 means
     * response headers are awaited, 4 means the body is not yet opened, and 5 means it is opened.
     * In the tone use it is a generation counter that each stopPlayback increments.
     */
    public int state;
    /**
     * Holds the OkHttpClient, the AudioManager or the task queue, depending on the constructor.
     */
    public final Object client;
    /**
     * Holds the RealConnection for HTTP, or the Handler that runs audio callbacks and the delayed
     * task.
     */
    public Object connection;
    /**
     * Holds the response byte source for HTTP, or the action that refreshes the service's media
     * session.
     */
    public Object source;
    /**
     * Holds the delayed runnable posted by startPlayback, or an empty task for the queue holder.
     * It is never set in the HTTP use.
     */
    public Object task;
    /**
     * Holds the request sink for HTTP, or the current AudioTrack, which is null when no tone is
     * playing.
     */
    public Object sink;
    /**
     * Holds the header line reader with its byte budget for HTTP, or the granted audio focus
     * request, which is null when none is held.
     */
    public Object headersReader;

    public Http1Codec(OkHttpClient client, RealConnection connection, RealBufferedSource source, RealBufferedSink sink) {
        this.client = client;
        this.connection = connection;
        this.source = source;
        this.sink = sink;
        headersReader = new BufferSourceWrapper(source);
    }

    @Override
    public void writeRequest(Request request) {
        Proxy.Type proxyType = ((RealConnection) this.connection).route.proxy.type();
        StringBuilder sb = new StringBuilder();
        sb.append(request.method);
        sb.append(' ');
        HttpUrl url = request.url;
        // Plain http through an HTTP proxy sends the absolute URL. Otherwise only the encoded path
        // and query are sent, so path /a with query b=1 gives the line GET /a?b=1 HTTP/1.1.
        if (!url.https && proxyType == Proxy.Type.HTTP) {
            sb.append(url);
        } else {
            String encodedPath = url.encodedPath();
            String encodedQuery = url.encodedQuery();
            sb.append(encodedQuery != null ? encodedPath + "?" + encodedQuery : encodedPath);
        }
        String requestLine = sb.append(" HTTP/1.1").toString();
        writeRequestHeaders(request.headers, requestLine);
    }

    @Override
    public Source openResponseBody(ErrorResponse response) {
        // A response without a body still goes through the fixed-length route with length 0, so
        // the state advances to 5 the same way.
        if (!HttpHeaders.hasBody(response)) {
            return newFixedLengthSource(0L);
        }
        // Chunked transfer encoding is checked before any length header is consulted, so it takes
        // precedence.
        if ("chunked".equalsIgnoreCase(ErrorResponse.header(response, "Transfer-Encoding"))) {
            HttpUrl url = response.request.url;
            if (this.state == 4) {
                this.state = 5;
                return new ChunkedSource(this, url);
            }
            ThrowHelpers.throwIllegalStateWithIndex("state: ", this.state);
            return null;
        }
        // A value of -1 means there is no usable length header.
        long contentLength = Util.contentLength(response);
        if (contentLength != -1L) {
            return newFixedLengthSource(contentLength);
        }
        // With neither chunking nor a length, the body's end is not marked in the headers, so
        // after the state moves to 5 the connection is barred from carrying new exchanges.
        if (this.state == 4) {
            this.state = 5;
            ((RealConnection) connection).noNewExchanges();
            return new UnknownLengthSource(this);
        }
        ThrowHelpers.throwIllegalStateWithIndex("state: ", this.state);
        return null;
    }

    @Override
    public void flushRequest() {
        ((BufferedSink) sink).flush();
    }

    @Override
    public void cancel() {
        // Cancelling closes the connection's socket. When no socket is set, there is nothing to
        // close.
        Socket socket = ((RealConnection) this.connection).socket;
        if (socket != null) {
            Util.closeQuietly(socket);
        }
    }

    /**
     * Ends the request by flushing buffered bytes, exactly like flushRequest. Nothing here closes
     * the sink.
     */
    @Override
    public void finishRequest() {
        ((BufferedSink) sink).flush();
    }

    @Override
    public long reportedContentLength(ErrorResponse response) {
        // Mirrors the choices in openResponseBody: 0 without a body, -1 for chunked, and otherwise
        // the header length, which may itself be -1.
        if (!HttpHeaders.hasBody(response)) {
            return 0L;
        }
        if ("chunked".equalsIgnoreCase(ErrorResponse.header(response, "Transfer-Encoding"))) {
            return -1L;
        }
        return Util.contentLength(response);
    }

    @Override
    public ResponseBuilder readResponseHeaders(boolean expectContinue) {
        try {
            BufferSourceWrapper reader = (BufferSourceWrapper) this.headersReader;
            int state = this.state;
            // States 2 and 3 allow another status line after interim replies. State 0 means the
            // request headers were never written.
            if (state != 1 && state != 2 && state != 3) {
                ThrowHelpers.throwIllegalStateWithIndex("state: ", this.state);
                return null;
            }
            try {
                // Each header line is read against one shared byte limit, and the line length is
                // subtracted from it, so a long status line leaves less room for the headers that
                // follow.
                String line = reader.source.readUtf8LineStrict(reader.headerLimit);
                reader.headerLimit -= (long) line.length();
                StatusLine statusLine = CollectionUtils.parseStatusLine(line);
                int code = statusLine.code;
                ResponseBuilder builder = new ResponseBuilder();
                builder.protocol = statusLine.protocol;
                builder.code = code;
                builder.message = statusLine.message;
                builder.headers = reader.readHeaders().build();
                // When the caller expects a 100 reply and gets one, this returns null and leaves
                // the state unchanged.
                if (expectContinue && code == 100) {
                    return null;
                }
                // Codes 100 and 102 to 199 set state 3 so another header block can be read. Code
                // 101 and all final codes fall through to state 4.
                if (code == 100) {
                    this.state = 3;
                    return builder;
                }
                if (102 <= code && code < 200) {
                    this.state = 3;
                    return builder;
                }
                this.state = 4;
                return builder;
            } catch (EOFException e) {
                // End of stream before a complete header block becomes an IOException that names
                // the redacted address URL.
                String url = ((RealConnection) connection).route.address.url.redact();
                throw new IOException("unexpected end of stream on ".concat(url), e);
            }
        } catch (Throwable undeclared) {
            // Checked exceptions pass through unchanged via the undeclared rethrow helper.
            throw rethrow(undeclared);
        }
    }

    @Override
    public RealConnection getConnection() {
        return (RealConnection) connection;
    }

    /**
     * Moves the state from 4 to 5. This also runs for zero-length bodies, so any second attempt to
     * open a body is rejected.
     */
    public FixedLengthSource newFixedLengthSource(long length) {
        if (state == 4) {
            state = 5;
            return new FixedLengthSource(this, length);
        }
        ThrowHelpers.throwIllegalStateWithIndex("state: ", state);
        return null;
    }

    public void startPlayback() {
        Handler handler = (Handler) this.connection;
        // Stopping any earlier tone first also bumps the generation, so the value captured next
        // belongs to this playback alone and is handed to the focus listener.
        stopPlayback();
        int generation = this.state;
        AudioManager audioManager = (AudioManager) this.client;
        // Playback is attempted only in audio mode 0, the normal mode. Any other mode throws a
        // fixed user-facing message instead.
        if (audioManager.getMode() == 0) {
            // Usage 1 is the media usage and content type 4 is the sonification type. The same
            // attributes serve both the focus request and the track.
            AudioAttributes attrs = new AudioAttributes.Builder().setUsage(1).setContentType(4).build();
            AudioFocusRequest request = new AudioFocusRequest.Builder(1).setAudioAttributes(attrs)
                    .setOnAudioFocusChangeListener(new FocusChangeListener(this, generation), handler).build();
            // 1 is the granted result. The request is stored before any track is built, so a
            // failure below still abandons focus inside stopPlayback.
            if (audioManager.requestAudioFocus(request) == 1) {
                headersReader = request;
                try {
                    // 200 ms of an 880 Hz tone at 24 kHz with a 10 ms fade in and out
                    short[] samples = new short[4800];
                    for (int i = 0; i < 4800; i++) {
                        double fade = Math.min(1.0, Math.min(i, 4799 - i) / 240.0);
                        samples[i] = (short) (int) (Math.sin(i * 5529.203070318036 / 24000.0) * 2600.0 * fade);
                    }
                    // The track is mono 16-bit PCM in static mode, so 4800 samples of 2 bytes each
                    // need exactly 9600 bytes of buffer.
                    AudioTrack audioTrack = new AudioTrack.Builder().setAudioAttributes(attrs)
                            .setAudioFormat(new AudioFormat.Builder().setSampleRate(24000).setChannelMask(4)
                            .setEncoding(2).build()).setTransferMode(0).setBufferSizeInBytes(9600).build();
                    // The track is stored at once so that stopPlayback can release it if a check
                    // below fails.
                    this.sink = audioTrack;
                    // A static track reports state 2 before data is written and state 1 once
                    // ready. Any other state counts as a failed build.
                    if (audioTrack.getState() != 2 && audioTrack.getState() != 1) {
                        throw new IllegalStateException("Check failed.");
                    }
                    // Mode 0 is a blocking write, and it must accept the whole tone in one call.
                    if (audioTrack.write(samples, 0, 4800, 0) != 4800) {
                        throw new IllegalStateException("Check failed.");
                    }
                    audioTrack.setPlaybackPositionUpdateListener(new PlaybackPositionListener(this), handler);
                    // Placing the marker at the last sample, 4800, makes the position listener
                    // fire once the whole tone has played.
                    audioTrack.setNotificationMarkerPosition(4800);
                    // Starts the tone, then has the service refresh its media session.
                    audioTrack.play();
                    ((PttServiceAction) source).invoke();
                    // The task runs 1200 ms later unless stopPlayback removes it first.
                    handler.postDelayed((DispatchRunnable) task, 1200L);
                    return;
                } catch (Exception ex) {
                    // On any failure, tears down whatever was already set up, then rethrows the
                    // same exception.
                    stopPlayback();
                    throw ex;
                }
            }
            // Focus was refused, so this throws a fixed user-facing message.
            ThrowHelpers.throwIllegalStateWithMessage("\ubc84\ud2bc \uc785\ub825\uc744 \uc5f0\uacb0\ud558\uc9c0 \ubabb\ud588\uc2b5\ub2c8\ub2e4. \ub2e4\ub978 \ud1b5\ud654\u00b7\uc74c\uc545\uc744 \uba48\ucd98 \ub4a4 \ub2e4\uc2dc \uc5f0\uacb0\ud558\uc138\uc694.");
            return;
        }
        ThrowHelpers.throwIllegalStateWithMessage("\ub2e4\ub978 \ud1b5\ud654\uac00 \ub05d\ub09c \ub4a4 \ub2e4\uc2dc \uc5f0\uacb0\ud558\uc138\uc694.");
    }

    public void stopPlayback() {
        // The generation is bumped even when nothing is playing.
        state++;
        ((Handler) connection).removeCallbacks((DispatchRunnable) task);
        AudioTrack track = (AudioTrack) this.sink;
        // The slot is cleared before teardown, so a repeated call finds no track.
        this.sink = null;
        try {
            if (track != null) {
                track.pause();
            }
            if (track != null) {
                track.flush();
            }
        } catch (Exception ignored) {
            // the track may already be stopped or released
        }
        if (track != null) {
            try {
                track.release();
            } catch (Exception ignored) {
                // releasing is best effort
            }
        }
        AudioFocusRequest focusRequest = (AudioFocusRequest) this.headersReader;
        if (focusRequest != null) {
            ((AudioManager) client).abandonAudioFocusRequest(focusRequest);
        }
        this.headersReader = null;
        // The service is told to refresh only when a track actually existed.
        if (track != null) {
            ((PttServiceAction) source).invoke();
        }
    }

    /**
     * Writes only in state 0: the request line, then each header as name, colon, space and value,
     * each ending with CRLF, then a blank line. It then moves to state 1.
     */
    public void writeRequestHeaders(Headers headers, String requestLine) {
        BufferedSink bufferedSink = (BufferedSink) this.sink;
        if (state == 0) {
            bufferedSink.writeUtf8(requestLine).writeUtf8("\r\n");
            int size = headers.size();
            for (int i = 0; i < size; i++) {
                bufferedSink.writeUtf8(headers.name(i)).writeUtf8(": ").writeUtf8(headers.value(i)).writeUtf8("\r\n");
            }
            bufferedSink.writeUtf8("\r\n");
            state = 1;
            return;
        }
        ThrowHelpers.throwIllegalStateWithIndex("state: ", state);
    }

    /**
     * Tone-player form: no HTTP fields are set, and the delayed task is built around this object.
     */
    public Http1Codec(AudioManager audioManager, Handler handler, PttServiceAction onStateChanged) {
        this.client = audioManager;
        this.connection = handler;
        this.source = onStateChanged;
        task = new DispatchRunnable(1, this);
    }

    /**
     * Queue-holder form: only the queue and an empty task are stored.
     */
    public Http1Codec(TaskMeta queue) {
        this.client = queue;
        task = EmptyTask.INSTANCE;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
