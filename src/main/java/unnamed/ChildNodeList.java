package unnamed;

/** A node of a job's child list: the child job and the next node. */
public final class ChildNodeList {
    public Job job;
    public ChildNodeList next;
}
