package unnamed;

import android.media.AudioDeviceInfo;
import android.os.SystemClock;

import com.elvimex.clinic_ptt.PttService;

import java.util.List;

import org.json.JSONObject;

/**
 * Kind 0 (first = the frames, second = the AudioQueue) is the body of the local replay thread.
 * Kind 1 (first = PttService, second = the chosen AudioDeviceInfo) is the check that the talk start
 * sequence polls: true once that device is the communication device.
 */
public final class PlayStartAction implements Action {
    public final int kind;
    public final Object first;
    public final Object second;

    public PlayStartAction(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        if (kind == 1) {
            AudioDeviceInfo device = ((PttService) first).audio.getCommunicationDevice();
            return device != null && device.getId() == ((AudioDeviceInfo) second).getId();
        }
        AudioQueue queue = (AudioQueue) second;
        try {
            // Copies are queued, since the writer boosts each frame in place.
            for (Object frame : (List) first) {
                if (queue.done) {
                    break;
                }
                queue.pending.put(((byte[]) frame).clone());
            }
        } catch (InterruptedException e) {
        }
        // The end marker lets the writer finish once the queued frames have played.
        queue.closedAt = SystemClock.elapsedRealtime();
        queue.closeMessage = new JSONObject();
        return UnitValue.INSTANCE;
    }
}
