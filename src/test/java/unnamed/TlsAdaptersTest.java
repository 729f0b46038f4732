/*
 * Checks the Android TLS platform adapters against real loopback handshakes. One SunJSSE server
 * accepts two clients, one on a Conscrypt provider and one on SunJSSE, and both trust a
 * self-signed EC certificate made in the constructor. ALPN configuration and protocol selection
 * should work on the Conscrypt socket and give null on the JDK socket. The raw Android adapter
 * should refuse to configure the JDK socket.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;
import javax.security.auth.x500.X500Principal;

import okhttp3.Protocol;

import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.conscrypt.Conscrypt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** Conscrypt stays out of the provider list, so the JDK's own TLS sockets can be set beside it. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TlsAdaptersTest {
    /**
     * Holds one key entry with an empty password. It serves both as the server's key material and
     * as the clients' trust anchor.
     */
    private final KeyStore store;

    public TlsAdaptersTest() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("EC").generateKeyPair();
        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        generator.setSerialNumber(BigInteger.ONE);
        generator.setIssuerDN(new X500Principal("CN=localhost"));
        generator.setSubjectDN(new X500Principal("CN=localhost"));
        // The certificate is valid from a minute before now for an hour, so a small clock
        // difference does not reject it.
        generator.setNotBefore(new Date(System.currentTimeMillis() - 60_000L));
        generator.setNotAfter(new Date(System.currentTimeMillis() + 3_600_000L));
        generator.setPublicKey(keys.getPublic());
        generator.setSignatureAlgorithm("SHA256withECDSA");
        store = KeyStore.getInstance("PKCS12");
        // Loading from null creates an empty store that is ready for entries.
        store.load(null);
        X509Certificate certificate = generator.generate(keys.getPrivate());
        store.setKeyEntry("k", keys.getPrivate(), new char[0], new X509Certificate[] {certificate});
    }

    private SSLSocket connect(SSLContext context, SSLServerSocket server) throws Exception {
        TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX");
        trust.init(store);
        // No key managers are given because the clients only need to trust the server.
        context.init(null, trust.getTrustManagers(), null);
        SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket(InetAddress.getLoopbackAddress(),
                server.getLocalPort());
        // A read that gets no byte within 15 seconds fails instead of hanging the test.
        socket.setSoTimeout(15_000);
        return socket;
    }

    @Test
    public void theConscryptAdapterNegotiatesOnConscryptSocketsOnly() throws Exception {
        assertTrue("Conscrypt's native library must load here", ConscryptFlags.enabled);
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(store, new char[0]);
        SSLContext serverContext = SSLContext.getInstance("TLS", "SunJSSE");
        serverContext.init(keys.getKeyManagers(), null, null);
        SSLServerSocket server = (SSLServerSocket) serverContext.getServerSocketFactory()
                .createServerSocket(0, 2, InetAddress.getLoopbackAddress());
        SSLParameters parameters = server.getSSLParameters();
        // The server accepts both ALPN names, so which one is chosen depends on what each client
        // offers.
        parameters.setApplicationProtocols(new String[] {"http/1.0", "http/1.1"});
        server.setSSLParameters(parameters);
        // Accepts two connections and writes one byte to each before closing it. Any accept or
        // write failure is ignored and the loop moves on.
        Thread accepter = new Thread(() -> {
            for (int i = 0; i < 2; i++) {
                try (SSLSocket socket = (SSLSocket) server.accept()) {
                    socket.getOutputStream().write(1);
                } catch (IOException ignored) {
                }
            }
        });
        // A daemon thread, so a blocked accept cannot keep the JVM alive.
        accepter.setDaemon(true);
        accepter.start();

        AndroidSocketPlatform platform = new AndroidSocketPlatform();
        List<Protocol> protocols = List.of(Protocol.HTTP_1_0, Protocol.HTTP_1_1);
        try (server; SSLSocket conscrypt = connect(SSLContext.getInstance("TLS", Conscrypt.newProvider()), server);
                SSLSocket jdk = connect(SSLContext.getInstance("TLS", "SunJSSE"), server)) {
            for (SSLSocket socket : List.of(conscrypt, jdk)) {
                platform.configureTls(socket, "localhost", protocols);
                // Reading the server's byte forces the handshake to finish, after which the
                // negotiated protocol can be read.
                assertEquals(1, socket.getInputStream().read());
            }
            // HTTP/1.0 has no ALPN name, so only http/1.1 was offered and chosen.
            assertEquals("http/1.1", platform.selectProtocol(conscrypt));
            assertNull(platform.selectProtocol(jdk));
            AndroidSocketAdapter android = new AndroidSocketAdapter();
            assertEquals("http/1.1", android.getSelectedProtocol(conscrypt));
            assertNull(android.getSelectedProtocol(jdk));
            assertEquals("Android internal error", assertThrows(IOException.class,
                    () -> android.configureTls(jdk, "localhost", protocols)).getMessage());
        }
    }
}
