package unnamed;

import com.elvimex.clinic_ptt.PttService;

/** The talk start failed for the session it was started for. */
public final class PlaybackFailureHandler implements Action {
    public final PttService service;
    public final String sessionId;

    public PlaybackFailureHandler(PttService service, String sessionId) {
        this.service = service;
        this.sessionId = sessionId;
    }

    @Override
    public final Object invoke() {
        PttService.onMediaPrepareFailed(service, sessionId);
        return UnitValue.INSTANCE;
    }
}
