package unnamed;

/** The loudest sample of a capture, as a fraction of full scale (a captured Kotlin Ref.FloatRef). */
public final class AmplitudeSample {
    public float amplitude;
}
