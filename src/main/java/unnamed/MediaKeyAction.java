package unnamed;

/**
 * A media key as PttService.onKeyEvent reads it. The press rules branch on the ordinals, so the
 * order is fixed.
 */
public enum MediaKeyAction {
    TOGGLE,
    PLAY,
    PAUSE,
    STOP
}
