/*
 * Holds the throwable of a failed result as a serializable value.
 */
package unnamed;

import java.io.Serializable;

/** A failed result (kotlin.Result.Failure). */
public final class ResultFailure implements Serializable {
    public final Throwable exception;

    public ResultFailure(Throwable exception) {
        this.exception = exception;
    }
}
