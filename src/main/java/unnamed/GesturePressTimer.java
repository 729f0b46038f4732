package unnamed;

/**
 * Gesture mode of the media button. PttService records presses and releases; tick supplies the
 * timing. A press held for 320 ms (the double-tap window) talks: START, and STOP on release. A
 * double tap asks for a voice call, and a lone short tap replays once the window has passed.
 */
public final class GesturePressTimer {
    public final PressSink sink;
    public Long pressedAt;
    public Long releasedAt;
    public boolean doubleTap;
    public boolean held;

    public GesturePressTimer(PressSink sink) {
        this.sink = sink;
    }

    public final void reset() {
        this.pressedAt = null;
        this.releasedAt = null;
        this.doubleTap = false;
        this.held = false;
    }

    public final void tick(long now) {
        Long pressedAt = this.pressedAt;
        if (pressedAt != null) {
            if (!this.held && now - pressedAt >= 320L) {
                this.held = true;
                sink.emit(TalkAction.START);
            }
            return;
        }
        Long releasedAt = this.releasedAt;
        // PttService takes a press within 320 ms of this release as a double tap.
        if (releasedAt != null && now - releasedAt > 320L) {
            this.releasedAt = null;
            sink.emit(TalkAction.REPLAY);
        }
    }
}
