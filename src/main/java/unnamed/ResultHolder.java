package unnamed;

/** A finishing job's state: the cause it is failing with, or null. */
public final class ResultHolder {
    public Throwable rootCause;
}
