package unnamed;

/** Kind 1: the "flutter/restoration" method handler of a RestorationChannel. */
public final class RestorationHandler implements MethodCallHandler2 {
    public final Object owner;

    public RestorationHandler(int kind, Object owner) {
        this.owner = owner;
    }

    /**
     * "put" stores the framework's data. "get" answers at once when the engine already gave data
     * or the channel does not wait for it; otherwise the result is parked in pendingData.
     */
    @Override
    public void onMethodCall(MethodCall call, MethodResult result) {
        RestorationChannel channel = (RestorationChannel) owner;
        if ("put".equals(call.method)) {
            channel.restorationData = (byte[]) call.arguments;
            result.success(null);
        } else if ("get".equals(call.method)) {
            channel.restored = true;
            if (channel.registered || !channel.enabled) {
                result.success(RestorationChannel.encodeRestorationMap(channel.restorationData));
            } else {
                channel.pendingData = result;
            }
        } else {
            result.notImplemented();
        }
    }
}
