package unnamed;

/** A mutable box for one captured local (Kotlin's Ref.ObjectRef). */
public final class ObjectRef {
    public Object element;
}
