/*
 * Provides Android-specific TLS socket hooks. The constructor builds a list of socket adapters
 * that work on this device. configureTls and selectProtocol each hand the socket to the first
 * adapter in that list that accepts it. Certificate chain cleaning prefers the Android trust
 * manager extensions and otherwise falls back to a trust-root index. Cleartext permission is
 * answered by the system network security policy.
 */
package unnamed;

import android.net.http.X509TrustManagerExtensions;
import android.security.NetworkSecurityPolicy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

public final class AndroidSocketPlatform extends PlatformBase {
	public static final boolean SUPPORTED = PlatformSupport.isSupported();
	public final ArrayList socketAdapters;

	public AndroidSocketPlatform() {
		AndroidSocketAdapter modern = PlatformSupport.isSupported() ? new AndroidSocketAdapter() : null;
		LazySocketAdapter standard = new LazySocketAdapter(StandardSocketAdapters.factory);
		LazySocketAdapter alternate = new LazySocketAdapter(AlternateSocketAdapters.factory);
		LazySocketAdapter extension = new LazySocketAdapter(ExtensionSocketAdapters.factory);
		// The modern adapter is null when unsupported, and nulls are dropped below, so the search
		// order is modern, standard, alternate, extension.
		TlsSocketAdapter[] candidates = new TlsSocketAdapter[4];
		int index = 0;
		candidates[0] = modern;
		candidates[1] = standard;
		candidates[2] = alternate;
		candidates[3] = extension;
		ArrayList present = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			TlsSocketAdapter candidate = candidates[i];
			if (candidate != null) {
				present.add(candidate);
			}
		}
		// Keep only the adapters usable on this device.
		ArrayList usable = new ArrayList<>();
		int size = present.size();
		while (index < size) {
			Object candidate = present.get(index);
			index++;
			// Support is checked once here, and the resulting list may be empty.
			if (((TlsSocketAdapter) candidate).isSupportedPlatform()) {
				usable.add(candidate);
			}
		}
		socketAdapters = usable;
	}

	@Override
	public final ChainCleaner buildCertificateChainCleaner(X509TrustManager trustManager) {
		ExtensionsChainCleaner cleaner = null;
		X509TrustManagerExtensions extensions = null;
		// The extensions constructor throws IllegalArgumentException for trust managers it cannot
		// wrap, which leaves extensions null.
		try {
			extensions = new X509TrustManagerExtensions(trustManager);
		} catch (IllegalArgumentException e) {
			// Trust manager not supported; fall back below.
		}
		if (extensions != null) {
			cleaner = new ExtensionsChainCleaner(trustManager, extensions);
		}
		if (cleaner != null) {
			return cleaner;
		}
		return new TrustRootChainCleaner(buildTrustRootIndex(trustManager));
	}

	@Override
	public final void configureTls(SSLSocket sslSocket, String hostname, List protocols) throws IOException, NoSuchMethodException {
		ArrayList adapters = this.socketAdapters;
		int size = adapters.size();
		int i = 0;
		Object element;
		// Finds the first adapter whose isSupportedSocket accepts the socket; element ends up null
		// when none does, and an empty list breaks on the first pass.
		do {
			if (i >= size) {
				element = null;
				break;
			}
			element = adapters.get(i);
			i++;
		} while (!((TlsSocketAdapter) element).isSupportedSocket(sslSocket));

		TlsSocketAdapter adapter = (TlsSocketAdapter) element;
		// With no matching adapter the socket is left as it is and no exception is raised.
		if (adapter != null) {
			adapter.configureTls(sslSocket, hostname, protocols);
		}
	}

	@Override
	public final String selectProtocol(SSLSocket socket) throws NoSuchMethodException {
		ArrayList adapters = this.socketAdapters;
		int size = adapters.size();
		int i = 0;
		Object element;
		do {
			if (i >= size) {
				element = null;
				break;
			}
			element = adapters.get(i);
			i++;
		} while (!((TlsSocketAdapter) element).isSupportedSocket(socket));

		TlsSocketAdapter adapter = (TlsSocketAdapter) element;
		if (adapter != null) {
			return adapter.getSelectedProtocol(socket);
		}
		// Null means no adapter recognised the socket.
		return null;
	}

	@Override
	public final boolean isCleartextTrafficPermitted(String hostname) {
		return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(hostname);
	}
}
