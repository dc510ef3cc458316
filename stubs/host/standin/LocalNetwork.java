/*
 * The one setting that points every host and fixed IP address the app names at this machine.
 * The system property "lanvelor.server" (host:port of the server stand-in) is read when an http or
 * https URL is opened: a URL for any other host is sent there as
 * http://<lanvelor.server>/<original host:port>/<original path and query>, so the app's own addresses
 * stay its defaults and no run or test reaches another machine. Loopback URLs (the engines' local
 * ports) pass unchanged. A host named in the system property "lanvelor.down" (comma-separated)
 * refuses connections, as an unreachable server does.
 */
package standin;

import java.io.IOException;
import java.net.ConnectException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public final class LocalNetwork {
    public static final String SETTING = "lanvelor.server";
    public static final String DOWN = "lanvelor.down";
    private static boolean installed;

    private LocalNetwork() {
    }

    public static synchronized void install() throws IOException {
        if (installed) {
            return;
        }
        final URL httpBase = new URL("http://127.0.0.1/");
        URL.setURLStreamHandlerFactory(protocol -> {
            if (!"http".equals(protocol) && !"https".equals(protocol)) {
                return null;
            }
            return new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    String host = u.getHost();
                    int port = u.getPort() != -1 ? u.getPort() : u.getDefaultPort();
                    if (("," + System.getProperty(DOWN, "") + ",").contains("," + host + ",")) {
                        throw new ConnectException("Connection refused: " + host);
                    }
                    String target = "127.0.0.1".equals(host) || "localhost".equals(host)
                            ? "http://" + host + ":" + port + u.getFile()
                            : "http://" + System.getProperty(SETTING) + "/" + host + ":" + port + u.getFile();
                    return new URL(httpBase, target).openConnection();
                }

                @Override
                protected int getDefaultPort() {
                    return "https".equals(protocol) ? 443 : 80;
                }
            };
        });
        installed = true;
    }
}
