package unnamed;

/** Builds WindowInsetsCompat; prepare applies pending changes before build. */
public abstract class WindowInsetsBuilderBase {
    public abstract WindowInsetsCompat build();

    public abstract void prepare();
}
