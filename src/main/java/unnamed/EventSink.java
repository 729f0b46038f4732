package unnamed;

/** The Flutter event stream's sink: the route for events to the Dart side. */
public interface EventSink {
    void success(Object event);
}
