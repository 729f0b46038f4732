package unnamed;

/** An input device as the headset code sees it: its descriptor, name and kind flags. */
public final class RemoteDescriptor {
    public final String descriptor;
    public final String name;
    public final boolean external;
    public final boolean virtual;

    public RemoteDescriptor(String descriptor, String name, boolean external, boolean virtual) {
        this.descriptor = descriptor;
        this.name = name;
        this.external = external;
        this.virtual = virtual;
    }
}
