/*
 * An empty, non-final class declaring no members of its own.
 */
package unnamed;

public class Snapshot {
}
