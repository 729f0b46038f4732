package unnamed;

/** Kotlin's reflection factory without kotlin-reflect: a class is reflected as a ClassReference. */
public final class KotlinReflection {
    public static final KotlinReflection INSTANCE = new KotlinReflection();

    public static KCallable createKotlinClass(Class cls) {
        return new ClassReference(cls);
    }
}
