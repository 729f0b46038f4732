package unnamed;

import java.util.regex.Pattern;

/** Tells which input devices may carry a headset or remote button. */
public final class DeviceMatcher {
    /** The remote model the headset status counts ("SELRUMI"); a case-insensitive name match. */
    public static final Pattern pattern = Pattern.compile("selrumi", Pattern.CASE_INSENSITIVE);

    /** Any real external input device. */
    public static boolean isHeadset(RemoteDescriptor device) {
        return device.external && !device.virtual;
    }

    /** An external device whose name is the known remote model. */
    public static boolean isRemoteCandidate(RemoteDescriptor device) {
        return isHeadset(device) && pattern.matcher(device.name).find();
    }
}
