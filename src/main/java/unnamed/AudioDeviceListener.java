package unnamed;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;

import com.elvimex.clinic_ptt.PttService;

/** A device added or removed re-publishes the device status and the headset route. */
public final class AudioDeviceListener extends AudioDeviceCallback {
    public final PttService service;

    public AudioDeviceListener(PttService service) {
        this.service = service;
    }

    @Override
    public final void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
        service.publishDeviceStatus(true);
    }

    @Override
    public final void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
        service.publishDeviceStatus(true);
    }
}
