/*
 * Stand-in for the native library libforcetv behind com.drarilin.android.ForceTV, the P2P VOD engine: a
 * Robolectric shadow whose start/startWithLog open the engine's local control service on 127.0.0.1:<port>
 * (9906) and whose stop closes it. The service answers /cmd.xml?cmd=switch_chan&id=&server= (joins the
 * channel at the server stand-in, P2PRoutes /forcetv/<server>/<id>), cmd=query_chan_info&id= (the joined
 * channel's statistics as XML, download_flowkbps; 404 for another channel) and cmd=stop_all_chan, and
 * streams the joined channel at /<id>, relayed from the server stand-in once the engine has buffered
 * for a second of the app's clock.
 */
package standin;

import android.os.SystemClock;

import com.drarilin.android.ForceTV;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

@Implements(ForceTV.class)
public class ShadowForceTV {
    private static HttpServer control;
    /** The joined channel: server, id, download_flowkbps and when it was joined; null when none. */
    private static volatile String[] joined;
    private static volatile long joinedAt;

    @Implementation
    protected int start(int port, int cacheSize) {
        return open(port);
    }

    @Implementation
    protected int startWithLog(int port, int cacheSize, byte[] args) {
        return open(port);
    }

    @Implementation
    protected int stop() {
        synchronized (ShadowForceTV.class) {
            if (control != null) {
                control.stop(0);
                control = null;
            }
            joined = null;
        }
        return 0;
    }

    private static synchronized int open(int port) {
        if (control == null) {
            try {
                control = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (IOException e) {
                return -1;
            }
            control.createContext("/", ShadowForceTV::serve);
            control.setExecutor(Executors.newCachedThreadPool());
            control.start();
        }
        return 0;
    }

    private static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String[] chan = joined;
        String cmd = path.equals("/cmd.xml") ? String.valueOf(q.get("cmd")) : "stream";
        switch (cmd) {
            case "switch_chan":
                joined = null;
                chan = join(q.get("server"), q.get("id"));
                joined = chan;
                xml(ex, 200, "<switch_chan><result>" + (chan != null ? 0 : -1) + "</result></switch_chan>");
                break;
            case "query_chan_info":
                if (chan != null && chan[1].equals(q.get("id"))) {
                    xml(ex, 200, "<chan_info><id>" + chan[1] + "</id><download_flowkbps>" + chan[2] + "</download_flowkbps></chan_info>");
                } else {
                    xml(ex, 404, "<chan_info><error>no such channel</error></chan_info>");
                }
                break;
            case "stop_all_chan":
                joined = null;
                xml(ex, 200, "<stop_all_chan><result>0</result></stop_all_chan>");
                break;
            case "stream":
                while (chan != null && joined == chan && SystemClock.uptimeMillis() < joinedAt + 1000) {
                    sleep();
                }
                if (chan != null && joined == chan && path.equals("/" + chan[1])) {
                    TvbusCore.relay(ex, TvbusCore.server() + "/forcetv/" + chan[0] + "/" + chan[1] + "/stream", false);
                } else {
                    xml(ex, 404, "<error>not on channel " + path.substring(1) + "</error>");
                }
                break;
            default:
                xml(ex, 400, "<error>unknown cmd " + cmd + "</error>");
                break;
        }
    }

    private static String[] join(String server, String id) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(TvbusCore.server() + "/forcetv/" + server + "/" + id).openConnection();
            if (c.getResponseCode() != 200) {
                return null;
            }
            JSONObject channel = new JSONObject(TvbusCore.text(c.getInputStream()));
            joinedAt = SystemClock.uptimeMillis();
            return new String[]{server, id, String.valueOf(channel.optInt("download_flowkbps"))};
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    private static void xml(HttpExchange ex, int code, String body) throws IOException {
        StandInServer.send(ex, code, "text/xml", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + body).getBytes(StandardCharsets.UTF_8));
    }

    private static void sleep() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
