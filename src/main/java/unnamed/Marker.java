package unnamed;

/** A listener-state marker of ThreadRegistry; CLAIMED is set once the state has been taken. */
public final class Marker {
    public static final Marker CLAIMED = new Marker();
}
