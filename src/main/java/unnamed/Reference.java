package unnamed;

/** A callable reference (kotlin.reflect KCallable marker). */
public interface Reference {
}
