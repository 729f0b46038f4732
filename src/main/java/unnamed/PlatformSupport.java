package unnamed;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Protocol;

/**
 * Platform checks shared by the TLS adapters.
 */
public final class PlatformSupport {
    /** Android (the Dalvik VM) at API 29 or newer. */
    public static boolean isSupported() {
        return "Dalvik".equals(System.getProperty("java.vm.name")) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /** ALPN names of the protocols, without HTTP/1.0 (which has none). */
    public static List<String> buildProtocols(List protocols) {
        List<String> names = new ArrayList<>();
        for (Object protocol : protocols) {
            if (protocol != Protocol.HTTP_1_0) {
                names.add(protocol.toString());
            }
        }
        return names;
    }
}
