package unnamed;

/** The resolved remote (or null), whether its key is saved, and how many remote candidates exist. */
public final class HeadsetState {
    public final RemoteDescriptor remote;
    public final boolean keyBound;
    public final int remoteCount;

    public HeadsetState(RemoteDescriptor remote, boolean keyBound, int remoteCount) {
        this.remote = remote;
        this.keyBound = keyBound;
        this.remoteCount = remoteCount;
    }
}
