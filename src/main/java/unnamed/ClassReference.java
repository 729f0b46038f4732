/*
 * Wraps a Java class as a callable reference. Two wrappers are equal, and hash alike, exactly when
 * their classes are equal, and the text form notes that Kotlin reflection is unavailable.
 */
package unnamed;

public final class ClassReference implements KCallable {
    public final Class jClass;

    public ClassReference(Class cls) {
        this.jClass = cls;
    }

    @Override
    public final Class getJClass() {
        return this.jClass;
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof ClassReference) && this.jClass.equals(((ClassReference) obj).jClass);
    }

    @Override
    public final int hashCode() {
        return this.jClass.hashCode();
    }

    @Override
    public final String toString() {
        return this.jClass.toString() + " (Kotlin reflection is not available)";
    }
}
