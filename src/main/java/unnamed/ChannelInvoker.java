package unnamed;

import android.util.Log;

import java.io.IOException;

/** A named method channel on a BinaryMessenger (Flutter's MethodChannel). */
public final class ChannelInvoker {
    public final BinaryMessenger messenger;
    public final String name;
    public final MethodCodec codec;

    public ChannelInvoker(BinaryMessenger messenger, String name, MethodCodec codec) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    /**
     * Decodes each incoming call, hands it to handler and sends back its success or error
     * envelope; notImplemented answers null. Anything the handler throws goes back as an error
     * envelope with the stack trace.
     */
    public final void setHandler(MethodCallHandler2 handler) {
        messenger.setMessageHandler(name, (message, reply) -> {
            try {
                handler.onMethodCall(codec.decodeMethodCall(message), new MethodResult() {
                    @Override
                    public void success(Object result) {
                        reply.reply(codec.encodeSuccessEnvelope(result));
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        reply.reply(codec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails));
                    }

                    @Override
                    public void notImplemented() {
                        reply.reply(null);
                    }
                });
            } catch (Throwable thrown) {
                Log.e("MethodChannel#" + name, "Failed to handle method call", thrown);
                try {
                    reply.reply(codec.encodeErrorStacktraceEnvelope(thrown.getMessage(), Log.getStackTraceString(thrown)));
                } catch (IOException e) {
                    reply.reply(null);
                }
            }
        });
    }

    /** Sends a call to the other side. The app passes no callback and reads no answer. */
    public final void invokeMethod(String method, Object arguments, MethodResult callback) {
        messenger.send(name, codec.encodeMethodCall(new MethodCall(method, arguments, 9, false)), null);
    }
}
