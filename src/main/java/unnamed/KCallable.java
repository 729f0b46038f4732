package unnamed;

/** A reflected class: gives the Java class it stands for. */
public interface KCallable {
    Class getJClass();
}
