package unnamed;

/**
 * The adapters' own name for TlsSocketAdapter.
 */
public interface SocketAdapter extends TlsSocketAdapter {
}
