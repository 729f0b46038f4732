/*
 * getThrowable returns the exception held by a ResultFailure, and null for any other object.
 */
package unnamed;

import java.io.Serializable;

public abstract class ResultHelper implements Serializable {

    public static final Throwable getThrowable(Object o) {
        if (o instanceof ResultFailure) {
            return ((ResultFailure) o).exception;
        }
        return null;
    }
}
