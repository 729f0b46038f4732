package unnamed;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import java.util.Comparator;

/** Orders audio outputs so the current communication device comes first; the rest keep their order. */
public final class DeviceComparator implements Comparator {
    public final AudioManager audioManager;

    public DeviceComparator(AudioManager audioManager) {
        this.audioManager = audioManager;
    }

    @Override
    public int compare(Object first, Object second) {
        return Integer.compare(rank((AudioDeviceInfo) first), rank((AudioDeviceInfo) second));
    }

    private int rank(AudioDeviceInfo device) {
        AudioDeviceInfo current = audioManager.getCommunicationDevice();
        return current != null && current.getId() == device.getId() ? 0 : 1;
    }
}
