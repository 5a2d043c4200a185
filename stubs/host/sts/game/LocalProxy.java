package sts.game;

import java.net.InetSocketAddress;
import java.net.Proxy;

/**
 * Test side, shared by the server stand-ins: points the JVM's http.proxyHost/http.proxyPort at a
 * stand-in on 127.0.0.1 and, on restore(), sets back the proxy it found, so stand-ins can be
 * started one over another and stopped in the reverse order.
 */
public final class LocalProxy {
    private final String host = System.getProperty("http.proxyHost");
    private final String port = System.getProperty("http.proxyPort");

    private LocalProxy() {
    }

    public static LocalProxy take(int port) {
        LocalProxy found = new LocalProxy();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return found;
    }

    /** The proxy that was set before, or null. */
    public Proxy previous() {
        return port == null ? null : new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, Integer.parseInt(port)));
    }

    public void restore() {
        set("http.proxyHost", host);
        set("http.proxyPort", port);
    }

    private static void set(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }
}
