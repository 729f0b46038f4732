/*
 * Holds a serializable callable reference: its receiver, owner class, name, signature and
 * top-level flag. compute turns the owner class into a reflection object.
 */
package unnamed;

import java.io.Serializable;

public abstract class CallableReference implements Reference, Serializable {
    public final String name;
    public final Class owner;
    /**
     * Marked transient, so this cached value is not serialized and is null after deserialization.
     */
    public transient Reference reflected;
    public final Object receiver;
    public final String signature;
    public final boolean isTopLevel;

    public CallableReference(Object receiver, Class owner, String name, String signature, boolean isTopLevel) {
        this.receiver = receiver;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
        this.isTopLevel = isTopLevel;
    }

    /**
     * A top-level reference wraps the owner in a new ClassReference. Any other reference goes
     * through KotlinReflection.createKotlinClass.
     */
    public final KCallable compute() {
        Class cls = this.owner;
        if (isTopLevel) {
            KotlinReflection.INSTANCE.getClass();
            return new ClassReference(cls);
        }
        return KotlinReflection.createKotlinClass(cls);
    }
}
