/*
 * Acts as the handler of its own method channel. It answers string-resource lookups by passing the
 * call's key and locale arguments to messageHandler and returning the result as the success value.
 */
package unnamed;

/**
 * The "flutter/localization" channel: sends the device locales to Dart and answers
 * "Localization.getStringResource" {key, locale} through messageHandler.
 */
public final class LocaleChannel implements MethodCallHandler2 {
    public final ChannelInvoker methodChannel;
    public IndexedCallback messageHandler;

    public LocaleChannel(BinaryMessenger messenger) {
        methodChannel = new ChannelInvoker(messenger, "flutter/localization", StandardMethodCodec.INSTANCE);
        methodChannel.setHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodResult result) {
        IndexedCallback handler = this.messageHandler;
        // Any other method, or any call while messageHandler is null, is answered notImplemented.
        if (handler == null || !"Localization.getStringResource".equals(call.method)) {
            result.notImplemented();
            return;
        }
        result.success(handler.getStringResource((String) call.argument("key"), (String) call.argument("locale")));
    }
}
