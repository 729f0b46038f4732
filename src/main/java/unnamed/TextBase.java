package unnamed;

/** The base of the string helper classes. */
public abstract class TextBase {
}
