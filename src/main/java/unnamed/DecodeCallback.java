package unnamed;

/** The engine-side image generator that receives a decoded image's header size. */
public final class DecodeCallback {
    public final long id;

    public DecodeCallback(long id) {
        this.id = id;
    }
}
