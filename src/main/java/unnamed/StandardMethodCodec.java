/*
 * Encodes and decodes method calls and result envelopes built from StandardMessageCodec values. A
 * success envelope is a 0 byte followed by the result. An error envelope is a 1 byte followed by
 * code, message and details, plus a stack trace in the stacktrace form. A method call is the
 * method name and then the arguments, with no status byte. Each encoder writes to an exposed byte
 * stream and copies it into a direct buffer of exactly the written size. The decoders set native
 * byte order and reject wrong types or trailing bytes with IllegalArgumentException. A well-formed
 * error envelope is instead thrown as EnvelopeException.
 */
package unnamed;

import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class StandardMethodCodec implements MethodCodec {
    public static final StandardMethodCodec INSTANCE;

    static {
        INSTANCE = new StandardMethodCodec();
    }

    @Override
    public final ByteBuffer encodeSuccessEnvelope(Object result) {
        ExposedByteArrayOutputStream stream = new ExposedByteArrayOutputStream();
        stream.write(0);
        StandardMessageCodec.writeValue(
            stream, result
        );
        // Only the first size() bytes of the exposed array are copied, so the buffer's capacity
        // equals the encoded length.
        ByteBuffer buf = ByteBuffer.allocateDirect(stream.size());
        buf.put(stream.buffer(), 0, stream.size());
        return buf;
    }

    @Override
    public final ByteBuffer encodeErrorStacktraceEnvelope(String errorMessage, String errorStacktrace) throws IOException {
        ExposedByteArrayOutputStream stream = new ExposedByteArrayOutputStream();
        // The error code is fixed to "error" and the details slot is written as null, so the stack
        // trace becomes a fourth value after the usual three.
        stream.write(1);
        StandardMessageCodec.writeValue(
            stream, "error"
        );
        StandardMessageCodec.writeValue(
            stream, errorMessage
        );
        StandardMessageCodec.writeValue(stream, null);
        StandardMessageCodec.writeValue(
            stream, errorStacktrace
        );
        ByteBuffer buf = ByteBuffer.allocateDirect(stream.size());
        buf.put(stream.buffer(), 0, stream.size());
        return buf;
    }

    @Override
    public final ByteBuffer encodeErrorEnvelope(String errorCode, String errorMessage, Object errorDetails) {
        ExposedByteArrayOutputStream stream = new ExposedByteArrayOutputStream();
        stream.write(1);
        StandardMessageCodec.writeValue(
            stream, errorCode
        );
        StandardMessageCodec.writeValue(
            stream, errorMessage
        );

        // A Throwable is sent as its stack trace text rather than as an object, since the codec
        // writes values, not exceptions.
        if (errorDetails instanceof Throwable) {
            StandardMessageCodec.writeValue(
                stream, Log.getStackTraceString(((Throwable)errorDetails))
            );
        } else {
            StandardMessageCodec.writeValue(
                stream, errorDetails
            );
        }

        ByteBuffer buf = ByteBuffer.allocateDirect(stream.size());
        buf.put(stream.buffer(), 0, stream.size());
        return buf;
    }

    @Override
    public final ByteBuffer encodeMethodCall(MethodCall methodCall) {
        ExposedByteArrayOutputStream stream = new ExposedByteArrayOutputStream();
        // Unlike envelopes, a method call has no leading status byte.
        StandardMessageCodec.writeValue(
            stream, methodCall.method
        );
        StandardMessageCodec.writeValue(
            stream, methodCall.arguments
        );
        ByteBuffer buf = ByteBuffer.allocateDirect(stream.size());
        buf.put(stream.buffer(), 0, stream.size());
        return buf;
    }

    @Override
    public final MethodCall decodeMethodCall(ByteBuffer methodCall) {
        // The caller's buffer is switched to native order so that multi-byte values are read the
        // way they were written.
        methodCall.order(ByteOrder.nativeOrder());

        Object method = StandardMessageCodec.readValue(methodCall);
        Object arguments = StandardMessageCodec.readValue(methodCall);

        // A non-string method name or leftover bytes means corruption, which throws
        // IllegalArgumentException; ChannelInvoker sends it back as an error envelope.
        if (method instanceof String && !methodCall.hasRemaining()) {
            return new MethodCall(((String)method), arguments, 9, false);
        }
        ThrowHelpers.throwIllegalArgumentWithMessage("Method call corrupted");
        return null;
    }

    @Override
    public final Object decodeEnvelope(ByteBuffer envelope) {
        envelope.order(ByteOrder.nativeOrder());

        // The first byte is the status: 0 for success, 1 for error.
        byte status = envelope.get();
        Object value;
        switch (status) {
            case 0:
                Object result = StandardMessageCodec.readValue(envelope);
                // If bytes remain after the result, control falls through to case 1 and reads
                // three more values from there. Unless they form a valid error envelope, the
                // default branch throws.
                if (!envelope.hasRemaining()) {
                    return result;
                }
            case 1:
                value = StandardMessageCodec.readValue(envelope);
                Object errorMessage = StandardMessageCodec.readValue(envelope);
                Object errorDetails = StandardMessageCodec.readValue(envelope);

                // The code must be a String, and the message a String or null. Details may be any
                // value, for example ("timeout", null, 5).
                if (value instanceof String && (errorMessage == null || errorMessage instanceof String) && !envelope.hasRemaining()) {
                    throw new EnvelopeException((String)value, (String)errorMessage, errorDetails);
                }
            // Any status other than 0 or 1 is treated as corruption.
            default:
                ThrowHelpers.throwIllegalArgumentWithMessage("Envelope corrupted");
                return null;
        }
    }
}
