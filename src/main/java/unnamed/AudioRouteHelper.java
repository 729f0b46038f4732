package unnamed;

/** PttService keeps one; nothing is asked of it. */
public final class AudioRouteHelper {
}
