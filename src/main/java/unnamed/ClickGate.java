package unnamed;

import android.os.SystemClock;

/**
 * The talk start sequence after a grant: polls the route check until the route is ready, then
 * plays the permit beep and starts sending. active stays set until PttService.resetTalkState bumps
 * generation, which also ends any poll still scheduled. StartPollTask's descriptor names it
 * TalkStartSequence.
 */
public final class ClickGate {
    public final BinaryFunction scheduler;
    public final PlayFunctionRef onStop;
    public int generation;
    public boolean active;

    public ClickGate(BinaryFunction scheduler, PlayFunctionRef onStop) {
        this.scheduler = scheduler;
        this.onStop = onStop;
    }

    public final void start(PlayStartAction check, PlayFunctionRef play, PlaybackControllerHolder onReady, PlaybackFailureHandler onFail) {
        active = true;
        startPoll(generation, this, SystemClock.elapsedRealtime(), check, new ObjectRef(), new BooleanHolder(), play, onFail, onReady);
    }

    /**
     * One poll every 50 ms. readySince holds when the check first passed: a route that has just
     * switched (Bluetooth above all) gets 200 ms to carry audio before the beep. A route not ready
     * within 4 s fails, before PeriodicTask's 6 s limit on an unanswered request. started makes the
     * outcome happen once.
     */
    public static void startPoll(int generation, ClickGate gate, long startedAt, PlayStartAction check, ObjectRef readySince, BooleanHolder started, PlayFunctionRef play, PlaybackFailureHandler onFail, PlaybackControllerHolder onReady) {
        if (gate.generation != generation || started.value) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        if (Boolean.TRUE.equals(check.invoke())) {
            if (readySince.element == null) {
                readySince.element = now;
            }
            if (now - (Long) readySince.element >= 200L) {
                started.value = true;
                play.invoke(onReady);
                return;
            }
        } else {
            readySince.element = null;
            if (now - startedAt >= 4000L) {
                started.value = true;
                onFail.invoke();
                return;
            }
        }
        gate.scheduler.invoke(50L, new StartPollTask(generation, gate, startedAt, check, readySince, started, play, onFail, onReady));
    }
}
