package unnamed;

/**
 * Captures the arguments for one deferred call to ClickGate.startPoll. invoke passes them
 * on unchanged and returns UnitValue.INSTANCE.
 */
public final class StartPollTask extends FunctionReferenceImpl implements Action {
    public final PlaybackControllerHolder onReady;
    public final ObjectRef readySince;
    public final PlayStartAction check;
    public final long startedAt;
    public final PlaybackFailureHandler onFail;
    public final ClickGate gate;
    public final int generation;
    public final BooleanHolder started;
    public final PlayFunctionRef play;

    @Override
    public final Object invoke() {
        ClickGate.startPoll(
            generation, gate, startedAt, check, readySince, started, play, onFail, onReady
        );
        return UnitValue.INSTANCE;
    }

    public StartPollTask(int generation, ClickGate gate, long startedAt, PlayStartAction check, ObjectRef readySince, BooleanHolder started, PlayFunctionRef play, PlaybackFailureHandler onFail, PlaybackControllerHolder onReady) {
        // Function reference metadata: owner class, the name poll and its JVM signature. invoke
        // never reads it.
        super(0, TalkLinkStore.class, "poll", "start$poll(ILcom/elvimex/clinic_ptt/TalkStartSequence;JLkotlin/jvm/functions/Function0;Lkotlin/jvm/internal/Ref$ObjectRef;Lkotlin/jvm/internal/Ref$BooleanRef;Lkotlin/jvm/functions/Function1;Lkotlin/jvm/functions/Function0;Lkotlin/jvm/functions/Function0;)V", 0);
        this.generation = generation;
        this.gate = gate;
        this.startedAt = startedAt;
        this.check = check;
        this.readySince = readySince;
        this.started = started;
        this.play = play;
        this.onFail = onFail;
        this.onReady = onReady;
    }
}
