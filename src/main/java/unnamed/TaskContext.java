package unnamed;

/** The context a scheduled task runs under (kotlinx scheduling TaskContext). */
public interface TaskContext {
}
