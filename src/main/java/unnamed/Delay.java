package unnamed;

/** Marks a dispatcher that can schedule delays. */
public interface Delay {
}
