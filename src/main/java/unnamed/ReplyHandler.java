package unnamed;

/** Receives the framework's reply to a key event: JSON {"handled": bool}, or null. */
public interface ReplyHandler {
    void onKeyEventReply(Object reply);
}
