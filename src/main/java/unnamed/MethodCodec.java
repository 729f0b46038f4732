package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

/** Turns method calls and their result envelopes into bytes and back. */
public interface MethodCodec {
    ByteBuffer encodeMethodCall(MethodCall methodCall);

    MethodCall decodeMethodCall(ByteBuffer methodCall);

    ByteBuffer encodeSuccessEnvelope(Object result);

    ByteBuffer encodeErrorEnvelope(String errorCode, String errorMessage, Object errorDetails);

    ByteBuffer encodeErrorStacktraceEnvelope(String errorMessage, String errorStacktrace) throws IOException;

    /** Returns the result of a success envelope; an error envelope throws EnvelopeException. */
    Object decodeEnvelope(ByteBuffer envelope);
}
