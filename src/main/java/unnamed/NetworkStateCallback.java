package unnamed;

import android.net.ConnectivityManager;
import android.net.Network;

import com.elvimex.clinic_ptt.PttService;

/** A network that comes back cuts a pending reconnect's wait short, on the main thread. */
public final class NetworkStateCallback extends ConnectivityManager.NetworkCallback {
    public final PttService service;

    public NetworkStateCallback(PttService service) {
        this.service = service;
    }

    @Override
    public final void onAvailable(Network network) {
        PttService service = this.service;
        service.mainHandler.post(() -> {
            if (service.reconnecting && service.socketConnection == null) {
                service.connectSocket();
            }
        });
    }
}
