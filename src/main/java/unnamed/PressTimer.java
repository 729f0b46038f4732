/*
 * Groups button presses by time, polled through update(currentTime) in milliseconds. A press still
 * unreleased after 2000 ms emits DONE once and clears the count. Once no press is in progress, a
 * release older than 320 ms ends the group: one press emits RECEIVED, more emit ARRIVED. reset
 * clears everything, including the finished flag.
 */
package unnamed;

public final class PressTimer {
    public final PressSink sink;
    public Long lastPressTime;
    public Long lastReleaseTime;
    public int pressCount;
    public boolean finished;

    public PressTimer(PressSink sink) {
        this.sink = sink;
    }

    public final void reset() {
        this.lastPressTime = null;
        this.lastReleaseTime = null;
        this.pressCount = 0;
        this.finished = false;
    }

    public final void update(long currentTime) {
        Long lastPressTime = this.lastPressTime;
        PressSink sink = this.sink;
        // finished keeps DONE from firing again on later updates of the same press; for example, a
        // press at 1000 fires at 3000 but not again at 3500.
        if (lastPressTime != null && !this.finished && currentTime - lastPressTime >= 2000L) {
            this.finished = true;
            this.pressCount = 0;
            this.lastReleaseTime = null;
            sink.emit("DONE");
        }
        // Release grouping runs only while no press is in progress. Example: release at 1000 with
        // pressCount 2 emits nothing at 1320 and ARRIVED at 1321.
        if (this.lastPressTime == null) {
            Long lastReleaseTime = this.lastReleaseTime;
            if (lastReleaseTime != null && currentTime - lastReleaseTime > 320L) {
                int pressCount = this.pressCount;
                this.pressCount = 0;
                this.lastReleaseTime = null;
                // A zero count clears the release time without emitting anything.
                if (pressCount > 0) {
                    sink.emit(pressCount == 1 ? "RECEIVED" : "ARRIVED");
                }
            }
        }
    }
}
