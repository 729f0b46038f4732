package unnamed;

import com.elvimex.clinic_ptt.PttService;

public final class PttServiceAction implements Action {
    public final PttService service;

    public PttServiceAction(PttService pttService) {
        this.service = pttService;
    }

    @Override
    public final Object invoke() {
        PttService pttService = PttService.instance;
        // Works on the service given to the constructor, not on the static instance read above.
        this.service.updateMediaSession();
        return UnitValue.INSTANCE;
    }
}
