// Stand-in for the app's HTTP library (not served by any registry): one request, built by
// chained setters and sent over HttpURLConnection, synchronously (execute()) or on a worker
// thread with the callback delivered on the main thread (execute(Callback)). Replies can be
// kept in a process-wide cache under a key, for a time, as the cache mode says.
package app.lib.http.request;

import android.os.Handler;
import android.os.Looper;

import app.lib.http.cache.CacheMode;
import app.lib.http.callback.Callback;
import app.lib.http.model.HttpParams;
import app.lib.http.model.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpRequest {
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** cache key -> {reply text, time stored} */
    private static final Map<String, Object[]> cache = new HashMap<>();
    private static final int TIMEOUT_MS = 30 * 1000;

    private final String method;
    private final String url;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private HttpParams params;
    private Object tag;
    private int retryCount;
    private CacheMode cacheMode = CacheMode.NO_CACHE;
    private String cacheKey;
    private long cacheTime = -1;

    public HttpRequest(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public HttpRequest tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public HttpRequest header(String name, String value) {
        if (value != null) {
            headers.put(name, value);
        }
        return this;
    }

    /** Form parameters, sent as the body of a POST. */
    public HttpRequest params(HttpParams params) {
        this.params = params;
        return this;
    }

    /** How many times a request that got no reply is sent again. */
    public HttpRequest retryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public HttpRequest cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return this;
    }

    /** The cache key; the url when not set. */
    public HttpRequest cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return this;
    }

    /** How long a cached reply stays valid, in ms; -1 (the default) keeps it for good. */
    public HttpRequest cacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
        return this;
    }

    /** A connection with the method, headers and timeouts set, not yet connected. */
    public HttpURLConnection openConnection() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        for (Map.Entry<String, String> e : headers.entrySet()) {
            conn.setRequestProperty(e.getKey(), e.getValue());
        }
        return conn;
    }

    /** Sends the request on the calling thread; the body of the result is the reply text. */
    public Response<String> execute() throws IOException {
        IOException failure = null;
        for (int attempt = 0; attempt <= retryCount; attempt++) {
            try {
                return send();
            } catch (IOException e) {
                failure = e;
            }
        }
        throw failure;
    }

    private Response<String> send() throws IOException {
        HttpURLConnection conn = openConnection();
        try {
            if ("POST".equals(method)) {
                byte[] body = (params == null ? "" : params.toString()).getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    bytes.write(buf, 0, n);
                }
                in.close();
            }
            Response<String> response = new Response<>();
            response.setCode(code);
            response.setBody(bytes.toString("UTF-8"));
            return response;
        } finally {
            conn.disconnect();
        }
    }

    /** Sends the request on a worker thread and reports to the callback on the main thread. */
    public <T> void execute(final Callback<T> callback) {
        callback.onStart(this);
        final String key = cacheKey != null ? cacheKey : url;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean cacheDelivered = false;
                if (cacheMode != CacheMode.NO_CACHE) {
                    String cached = readCache(key);
                    if (cached != null) {
                        try {
                            final Response<T> response = new Response<>();
                            response.setBody(callback.convertResponse(cached));
                            deliver(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onCacheSuccess(response);
                                }
                            });
                            cacheDelivered = true;
                        } catch (Exception e) {
                            removeCache(key);
                        }
                    }
                }
                if (!(cacheDelivered && cacheMode == CacheMode.IF_NONE_CACHE_REQUEST)) {
                    final Response<T> response = new Response<>();
                    try {
                        Response<String> raw = execute();
                        response.setCode(raw.code());
                        if (raw.code() < 200 || raw.code() >= 300) {
                            throw new IOException("HTTP " + raw.code() + " for " + url);
                        }
                        response.setBody(callback.convertResponse(raw.body()));
                        if (cacheMode != CacheMode.NO_CACHE) {
                            writeCache(key, raw.body());
                        }
                        deliver(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(response);
                            }
                        });
                    } catch (Exception e) {
                        response.setException(e);
                        deliver(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(response);
                            }
                        });
                    }
                }
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFinish();
                    }
                });
            }
        });
    }

    private static void deliver(Runnable r) {
        mainHandler.post(r);
    }

    private String readCache(String key) {
        synchronized (cache) {
            Object[] entry = cache.get(key);
            if (entry == null) {
                return null;
            }
            if (cacheTime >= 0 && System.currentTimeMillis() - (Long) entry[1] > cacheTime) {
                cache.remove(key);
                return null;
            }
            return (String) entry[0];
        }
    }

    private static void writeCache(String key, String body) {
        synchronized (cache) {
            cache.put(key, new Object[]{body, System.currentTimeMillis()});
        }
    }

    private static void removeCache(String key) {
        synchronized (cache) {
            cache.remove(key);
        }
    }
}
