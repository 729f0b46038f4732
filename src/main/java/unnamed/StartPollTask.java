package unnamed;

/**
 * Captures the arguments for one deferred call to ClickGate.startPoll. invoke passes them
 * on unchanged and returns UnitValue.INSTANCE.
 */
public final class StartPollTask extends FunctionReferenceImpl implements Action {
    public final PlaybackControllerHolder callback;
    public final ObjectRef onPoll;
    public final PlayStartAction onStart;
    public final long delayMillis;
    public final PlaybackFailureHandler flag;
    public final ClickGate sequence;
    public final int mode;
    public final BooleanHolder onTimeout;
    public final PlayFunctionRef ref;

    @Override
    public final Object invoke() {
        PlaybackControllerHolder callback = this.callback;
        long delayMillis = this.delayMillis;
        PlayStartAction onStart = this.onStart;
        ObjectRef onPoll = this.onPoll;
        BooleanHolder onTimeout = this.onTimeout;
        PlayFunctionRef ref = this.ref;
        ClickGate.startPoll(
            this.mode, sequence, delayMillis, onStart, onPoll, onTimeout, ref, flag, callback
        );
        return UnitValue.INSTANCE;
    }

    public StartPollTask(int mode, ClickGate sequence, long delayMillis, PlayStartAction onStart, ObjectRef onPoll, BooleanHolder onTimeout, PlayFunctionRef ref, PlaybackFailureHandler flag, PlaybackControllerHolder callback) {
        // Function reference metadata: owner class, the name poll and its JVM signature. invoke
        // never reads it.
        super(0, TalkLinkStore.class, "poll", "start$poll(ILcom/elvimex/clinic_ptt/TalkStartSequence;JLkotlin/jvm/functions/Function0;Lkotlin/jvm/internal/Ref$ObjectRef;Lkotlin/jvm/internal/Ref$BooleanRef;Lkotlin/jvm/functions/Function1;Lkotlin/jvm/functions/Function0;Lkotlin/jvm/functions/Function0;)V", 0);
        this.mode = mode;
        this.sequence = sequence;
        this.delayMillis = delayMillis;
        this.onStart = onStart;
        this.onPoll = onPoll;
        this.onTimeout = onTimeout;
        this.ref = ref;
        this.flag = flag;
        this.callback = callback;
    }
}
