package unnamed;

/** A value under verification (androidx.window SpecificationComputer). */
public abstract class CheckedValue {
    public abstract CheckedValue withFilter(String message, Invokable condition);

    public abstract Object getValue();
}
