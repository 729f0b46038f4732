package unnamed;

/** A state of a cancellable continuation (kotlinx); ActiveState is one. */
public interface State {
}
