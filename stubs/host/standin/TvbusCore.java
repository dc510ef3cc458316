/*
 * Stand-in for the native tvbus cores (libtvcore, libcorev2..libcorev6 behind com.zalmemex.engine.TVCore
 * and CoreV2..CoreV6): one plain engine per core, driven by the shadows ShadowTVCore and
 * ShadowCoreV2..ShadowCoreV6.
 * run() opens the core's play port (a small local HTTP listener) and runs the core's event loop until
 * quit(). start("tvbus://<id>") joins the channel at the server stand-in (P2PRoutes, /tvbus/<id>) and
 * reports onInited (tvcore 0 and the auth code the tracker gave); an authorised channel is then reported
 * onPrepared with its local stream URL http://127.0.0.1:<play port>/<id>, which relays the stream from the
 * server stand-in (/tvbus/<id>/stream), and onInfo with the swarm's download rate every second of the
 * app's clock (0 for a channel the tracker does not know). stop() leaves the channel.
 */
package standin;

import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalmemex.engine.TVListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class TvbusCore {
    private static final Map<Long, TvbusCore> CORES = new ConcurrentHashMap<>();

    volatile TVListener listener;
    volatile int playPort;
    volatile int servPort;
    volatile int mode;
    private volatile Handler handler;
    /** The channel the core is on, null when stopped. */
    private volatile String channel;
    private volatile int rate;

    /** The engine behind a native handle (the core's number). */
    static TvbusCore of(long handle) {
        return CORES.computeIfAbsent(handle, h -> new TvbusCore());
    }

    /** The core's event loop, on the caller's thread until quit(); -1 when the core already runs. */
    int run() {
        HttpServer http;
        synchronized (this) {
            if (handler != null) {
                return -1;
            }
            try {
                http = HttpServer.create(new InetSocketAddress("127.0.0.1", playPort), 0);
            } catch (IOException e) {
                return -2;
            }
            http.createContext("/", this::play);
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
            Looper.prepare();
            handler = new Handler(Looper.myLooper());
        }
        try {
            Looper.loop();
        } finally {
            handler = null;
            channel = null;
            http.stop(0);
        }
        return 0;
    }

    void quit() {
        Handler h = handler;
        if (h != null) {
            h.getLooper().quit();
        }
    }

    void start(String url) {
        Handler h = handler;
        if (h != null) {
            String id = url.substring(url.indexOf("://") + 3);
            h.post(() -> join(id));
        }
    }

    void stop() {
        Handler h = handler;
        if (h != null) {
            h.removeCallbacksAndMessages(null);
            h.post(() -> channel = null);
        }
    }

    private void join(String id) {
        int auth = 0;
        boolean known = false;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server() + "/tvbus/" + id).openConnection();
            int code = c.getResponseCode();
            if (code == 200 || code == 403) {
                JSONObject swarm = new JSONObject(text(code == 200 ? c.getInputStream() : c.getErrorStream()));
                auth = swarm.optInt("auth");
                rate = swarm.optInt("download_rate");
                known = code == 200;
            } else {
                rate = 0;
            }
        } catch (IOException | JSONException e) {
            rate = 0;
        }
        TVListener l = listener;
        if (l == null) {
            return;
        }
        l.onInited("{\"tvcore\":0,\"auth\":" + auth + "}");
        if (auth != 0) {
            return;
        }
        channel = id;
        if (known) {
            l.onPrepared("{\"http\":\"http://127.0.0.1:" + playPort + "/" + id + "\"}");
        }
        info();
    }

    private void info() {
        TVListener l = listener;
        if (channel != null && l != null) {
            l.onInfo("{\"download_rate\":" + rate + "}");
            handler.postDelayed(this::info, 1000);
        }
    }

    /** The play port: /<id> of the channel the core is on. */
    private void play(HttpExchange ex) throws IOException {
        String id = ex.getRequestURI().getPath().substring(1);
        if (id.equals(channel)) {
            relay(ex, server() + "/tvbus/" + id + "/stream", true);
        } else {
            StandInServer.send(ex, 404, "text/plain", ("not on channel " + id).getBytes(StandardCharsets.UTF_8));
        }
    }

    static String server() {
        return "http://" + System.getProperty(LocalNetwork.SETTING);
    }

    /**
     * Hands a local request on to the server stand-in and its reply back: a live stream as it comes
     * (no length, no ranges), otherwise with its length and the byte range asked for.
     */
    static void relay(HttpExchange ex, String url, boolean live) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && !live) {
            c.setRequestProperty("Range", range);
        }
        int code = c.getResponseCode();
        for (String name : new String[]{"Content-Type", "Content-Range", "Accept-Ranges"}) {
            if (c.getHeaderField(name) != null && (!live || name.equals("Content-Type"))) {
                ex.getResponseHeaders().set(name, c.getHeaderField(name));
            }
        }
        long length = c.getContentLengthLong();
        ex.sendResponseHeaders(code, live || length < 0 ? 0 : length == 0 ? -1 : length);
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
             OutputStream out = ex.getResponseBody()) {
            byte[] buf = new byte[8192];
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            // the player closed the stream
        }
    }

    static String text(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        try (InputStream i = in) {
            for (int n; (n = i.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        return out.toString("UTF-8");
    }
}
