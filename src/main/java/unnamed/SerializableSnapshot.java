/*
 * Serializable form of a snapshot, adding no state or behaviour of its own.
 */
package unnamed;

import java.io.Serializable;

public final class SerializableSnapshot extends Snapshot implements Serializable {
}
