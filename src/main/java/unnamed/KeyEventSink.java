package unnamed;

/**
 * A merged holder. As PttService's route label: value is the label and pending re-arms the button
 * cue. As its headset button tracker: value is the last (key, eventTime) down and pending is hold
 * mode. As a key event's callback: onKeyHandled stores the framework's answer.
 */
public final class KeyEventSink {
    public Object value;
    public boolean pending;

    /** A changed label is stored; a non-empty new label re-arms the cue. */
    public final void setLabel(String label) {
        if (!label.equals(value)) {
            value = label;
            pending = label.length() > 0;
        }
    }

    /** The framework answered the key event: value holds whether it handled it. */
    public final void onKeyHandled(Boolean handled) {
        value = handled;
    }
}
