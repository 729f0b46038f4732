package unnamed;

import com.elvimex.clinic_ptt.PttService;

import org.json.JSONObject;

/**
 * One-argument callback whose kind picks the receiver: 0 the mic probe, 1 the radio-call answer
 * timer, 2 the press gesture, 3 the voice recognizer.
 */
public final class PressSink {
    public final int kind;
    public final PttService service;

    public PressSink(int kind, PttService service) {
        this.kind = kind;
        this.service = service;
    }

    public final void emit(Object value) {
        PttService service = this.service;
        switch (kind) {
            case 1: {
                // The answer goes to the call latched on the first press, which is then released.
                JSONObject call = service.pendingCallObject;
                if (call != null) {
                    service.respondToRadio(call.optString("id"), (String) value, call.optInt("version"), null);
                    service.pendingCallObject = null;
                }
                break;
            }
            case 2:
                service.dispatchTalkAction((TalkAction) value);
                break;
            default:
                // The probe and the recognizer report a change of their state, which the published
                // state shows; it is refreshed on the main thread.
                service.mainHandler.post(service::publishState);
                break;
        }
    }
}
