package unnamed;

/**
 * What a button press asks for. PttService.dispatchTalkAction branches on the ordinals, so the
 * order is fixed.
 */
public enum TalkAction {
    NONE,
    START,
    STOP,
    TOGGLE,
    REPLAY,
    VOICE
}
