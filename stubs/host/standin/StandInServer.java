/*
 * Stand-in for every server the app talks to (the video API, the update, ad and QR services, the
 * DNS-over-HTTPS and box-IP lookups, the dtinfo file): one HTTP server on loopback that works over the
 * data files in stubs/host/data. LocalNetwork sends each request here as /<original host:port>/<path>.
 * Requests and replies are encrypted with HostCrypto where the app expects it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class StandInServer {
    public static final File DATA = new File("stubs/host/data");

    /** Devices (eth0 MAC) whose login the video API refuses with 1011. */
    public final Set<String> refusedDevices = ConcurrentHashMap.newKeySet();
    /** The channel list the video API serves: {cate_info:[...], tv_info:[...]}. */
    public volatile JSONObject channels;
    /** The update list (applist) it serves: [{pkgname, versioncode, downurl, name, essential}]. */
    public volatile JSONArray apps;
    /** The parts that serve each area's paths, asked in turn for a path the server itself has not. */
    public final List<Route> routes = new CopyOnWriteArrayList<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private HttpServer server;

    public StandInServer() throws IOException, JSONException {
        channels = new JSONObject(read("channels.json"));
        apps = new JSONArray(read("apps.json"));
        routes.add(new UpdateRoutes());
        routes.add(new LiveRoutes(this));
        routes.add(new VodRoutes(this));
        routes.add(new P2PRoutes(this));
    }

    /** The part of this type. */
    public <T extends Route> T route(Class<T> type) {
        for (Route route : routes) {
            if (type.isInstance(route)) {
                return type.cast(route);
            }
        }
        throw new IllegalStateException("no " + type.getSimpleName());
    }

    /** One area's part of the stand-in: serves a request and answers true, or answers false. */
    public interface Route {
        boolean serve(HttpExchange ex, String host, String path, Map<String, String> query, byte[] body)
                throws IOException, JSONException;
    }

    /**
     * Starts on a free loopback port and points the app's hosts at it (LocalNetwork). A later start
     * in the same JVM takes the same port again, so the setting the app has read stays right.
     */
    public StandInServer start() throws IOException {
        String setting = System.getProperty(LocalNetwork.SETTING, "127.0.0.1:0");
        int port = Integer.parseInt(setting.substring(setting.lastIndexOf(':') + 1));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.setProperty(LocalNetwork.SETTING, "127.0.0.1:" + server.getAddress().getPort());
        LocalNetwork.install();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** Ends every session, as the server does when a device is signed off: later calls get 1010. */
    public void endSessions() {
        sessions.clear();
    }

    public static String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange ex) throws IOException {
        String raw = ex.getRequestURI().getRawPath();
        // the video API is asked on the setting's own address, without a host in front
        int slash = raw.startsWith("/api/") ? 0 : raw.indexOf('/', 1);
        String host = slash > 0 ? raw.substring(1, slash) : "";
        String path = slash > 0 ? raw.substring(slash) : raw;
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        try {
            if (path.startsWith("/api/")) {
                videoApi(ex, path.substring(5), new String(body, StandardCharsets.UTF_8));
            } else if (path.equals("/dl/dtinfo.dat")) {
                send(ex, 200, "application/octet-stream", Files.readAllBytes(new File(DATA, "dtinfo.dat").toPath()));
            } else if (path.equals("/resolve")) {
                resolve(ex, query.get("name"));
            } else if (path.equals("/json/")) {
                sendJson(ex, new JSONObject().put("status", "success")
                        .put("query", ex.getRemoteAddress().getAddress().getHostAddress()));
            } else if (path.equals("/bosscms/market/applist")) {
                checkSigned(query.get("content"), false);
                sendJson(ex, new JSONObject().put("code", 0)
                        .put("content", HostCrypto.encrypt(apps.toString(), false)));
            } else if (path.equals("/bosscms/ad/info")) {
                checkSigned(query.get("content"), true);
                sendJson(ex, new JSONObject().put("code", 0).put("msg", "ok")
                        .put("content", HostCrypto.encrypt(read("ads.json"), true)));
            } else if (path.equals("/bosscms/support")) {
                send(ex, 200, "image/png", Files.readAllBytes(new File(DATA, "qr.png").toPath()));
            } else if (!served(ex, host, path, query, body)) {
                send(ex, 404, "text/plain", ("no such path on " + host + ": " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException | RuntimeException e) {
            send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private boolean served(HttpExchange ex, String host, String path, Map<String, String> query, byte[] body)
            throws IOException, JSONException {
        for (Route route : routes) {
            if (route.serve(ex, host, path, query, body)) {
                return true;
            }
        }
        return false;
    }

    /** The update and ad lists answer only a request whose signed parameters decrypt. */
    private static void checkSigned(String content, boolean ex) throws JSONException {
        if (content == null || HostCrypto.decrypt(content, ex) == null) {
            throw new JSONException("content does not decrypt");
        }
    }

    private void resolve(HttpExchange ex, String name) throws IOException, JSONException {
        JSONObject hosts = new JSONObject(read("hosts.json"));
        JSONObject reply = new JSONObject().put("Status", hosts.has(name) ? 0 : 3);
        if (hosts.has(name)) {
            reply.put("Answer", new JSONArray().put(new JSONObject().put("name", name).put("type", 1)
                    .put("data", hosts.getString(name))));
        }
        sendJson(ex, reply);
    }

    private void videoApi(HttpExchange ex, String call, String body) throws IOException, JSONException {
        boolean encrypted = ex.getRequestHeaders().getFirst("Content-Type").startsWith("text/plain");
        String plain = encrypted ? HostCrypto.decrypt(body, false) : body;
        if (plain == null) {
            send(ex, 400, "text/plain", "body does not decrypt".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JSONObject request = new JSONObject(plain);
        String device = request.optString("mac");
        JSONObject reply = new JSONObject().put("ret_code", 0);
        if (call.equals("init")) {
            String token = UUID.randomUUID().toString();
            sessions.put(token, device);
            reply.put("token", token);
        } else if (!device.equals(sessions.get(request.optString("token")))) {
            reply.put("ret_code", 1010);
        } else if (call.equals("login")) {
            if (refusedDevices.contains(device)) {
                reply.put("ret_code", 1011);
            } else {
                reply.put("data", new JSONObject().put("cvflag", 1));
            }
        } else if (call.equals("tvinfo")) {
            reply.put("ret_code", "0").put("data", channels);
        } else if (call.equals("logout")) {
            sessions.remove(request.optString("token"));
        } else if (!call.equals("state")) {
            reply.put("ret_code", 404);
        }
        String text = reply.toString();
        send(ex, 200, encrypted ? "text/plain" : "application/json",
                (encrypted ? HostCrypto.encrypt(text, false) : text).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void sendJson(HttpExchange ex, JSONObject json) throws IOException {
        send(ex, 200, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
