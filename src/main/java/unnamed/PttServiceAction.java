/*
 * No-argument action that asks the held PttService to refresh its media session and returns the
 * unit value.
 */
package unnamed;

import com.elvimex.clinic_ptt.PttService;

public final class PttServiceAction implements Action {
    public final PttService service;

    public PttServiceAction(PttService pttService) {
        this.service = pttService;
    }

    @Override
    public final Object invoke() {
        this.service.updateMediaSession();
        return UnitValue.INSTANCE;
    }
}
