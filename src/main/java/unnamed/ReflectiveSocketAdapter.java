/*
 * Wraps an SSL socket class found at runtime and drives it through reflective calls chosen by
 * kind. factory supplies the matching and creation logic, find locates the socket class in a
 * socket's type hierarchy, and every TLS operation goes through call, which turns a reflection
 * failure into an AssertionError. An adapter whose class was not found reports itself unsupported
 * and leaves sockets untouched.
 */
package unnamed;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.net.ssl.SSLSocket;

/**
 * A TLS adapter for providers known only by name, through reflection. Kind 0 drives Google Play
 * services' Conscrypt sockets (OkHttp's AndroidSocketAdapter), kind 1 BouncyCastle's BCSSLSocket
 * (OkHttp's BouncyCastleSocketAdapter).
 */
public final class ReflectiveSocketAdapter implements SocketAdapter {
    public final int kind;
    public final Class<?> socketClass;

    public ReflectiveSocketAdapter(int kind, Class<?> socketClass) {
        this.kind = kind;
        this.socketClass = socketClass;
    }

    /** A factory for sockets of the named class (kind 0: any class in the named package). */
    public static LazySocketAdapter.Factory factory(int kind, String name) {
        return new LazySocketAdapter.Factory() {
            @Override
            public boolean matchesSocket(SSLSocket socket) {
                // Kind 0 treats name as a package prefix on the socket's own class; kind 1
                // searches the whole hierarchy for the exact name.
                return kind == 0 ? socket.getClass().getName().startsWith(name) : find(socket.getClass(), name) != null;
            }

            @Override
            public SocketAdapter create(SSLSocket socket) {
                String className = kind == 0 ? name + "OpenSSLSocketImpl" : name;
                // If the class is not in the hierarchy, socketClass is null and the adapter
                // declines every socket.
                return new ReflectiveSocketAdapter(kind, find(socket.getClass(), className));
            }
        };
    }

    // The named class among type's superclasses and interfaces.
    static Class<?> find(Class<?> type, String name) {
        // Depth-first: the type itself, then each interface with its own ancestors, then the
        // superclass chain, ending at null above Object.
        if (type == null) {
            return null;
        }
        if (type.getName().equals(name)) {
            return type;
        }
        for (Class<?> implemented : type.getInterfaces()) {
            Class<?> found = find(implemented, name);
            if (found != null) {
                return found;
            }
        }
        return find(type.getSuperclass(), name);
    }

    private Object call(Object target, String method, Object... args) {
        try {
            for (Method candidate : target.getClass().getMethods()) {
                // The first public method with the same name and argument count wins; argument
                // types are not compared.
                if (candidate.getName().equals(method) && candidate.getParameterCount() == args.length) {
                    return candidate.invoke(target, args);
                }
            }
            throw new NoSuchMethodException(method);
        } catch (ReflectiveOperationException e) {
            // Missing methods, access failures and exceptions thrown by the target all surface as
            // an AssertionError.
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean isSupportedPlatform() {
        return socketClass != null;
    }

    @Override
    public boolean isSupportedSocket(SSLSocket socket) {
        return socketClass != null && socketClass.isInstance(socket);
    }

    @Override
    public String getSelectedProtocol(SSLSocket socket) {
        if (!isSupportedSocket(socket)) {
            return null;
        }
        if (kind == 0) {
            byte[] protocol = (byte[]) call(socket, "getAlpnSelectedProtocol");
            return protocol != null ? new String(protocol, StandardCharsets.UTF_8) : null;
        }
        String protocol = (String) call(socket, "getApplicationProtocol");
        // An empty string from the socket means no protocol was agreed, and it is reported as
        // null.
        return protocol == null || protocol.isEmpty() ? null : protocol;
    }

    @Override
    public void configureTls(SSLSocket socket, String hostname, List protocols) throws IOException {
        if (!isSupportedSocket(socket)) {
            return;
        }
        List<String> names = PlatformSupport.buildProtocols(protocols);
        if (kind == 0) {
            call(socket, "setUseSessionTickets", true);
            if (hostname != null) {
                call(socket, "setHostname", hostname);
            }
            // ALPN wants each name prefixed by its length.
            Buffer alpn = new Buffer();
            for (String name : names) {
                // For ["h2", "http/1.1"] this writes 2,'h','2',8,'h','t','t','p','/','1','.','1';
                // the length is a single byte, counted in chars.
                alpn.writeByte(name.length()).writeUtf8(name);
            }
            call(socket, "setAlpnProtocols", alpn.readByteArray(alpn.size));
        } else {
            // The parameters object is fetched, given the names, and passed back in that order.
            Object parameters = call(socket, "getParameters");
            call(parameters, "setApplicationProtocols", (Object) names.toArray(new String[0]));
            call(socket, "setParameters", parameters);
        }
    }
}
