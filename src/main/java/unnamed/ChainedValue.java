/*
 * Holds a value that passed a filter chain, along with its mode and job context; a failed filter
 * turns it into a rejected value.
 */
package unnamed;

public final class ChainedValue extends CheckedValue {
    public final Object value;
    public final int mode;
    public final JobKey context;

    public ChainedValue(final Object value, final int mode, final JobKey context) {
        super();
        value.getClass();
        // A mode of 0 means no mode was given
        if (mode == 0) {
            throw null;
        }
        this.value = value;
        this.mode = mode;
        this.context = context;
    }

    @Override
    public final CheckedValue withFilter(final String s, final Invokable invokable) {
        return ((Boolean) invokable.invoke(this.value)) ? this : new RejectedValue(this.value, s, this.context, this.mode);
    }

    @Override
    public final Object getValue() {
        return this.value;
    }
}
