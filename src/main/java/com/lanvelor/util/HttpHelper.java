package com.lanvelor.util;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Plain HTTP calls: a blocking request (GET, or POST when there is a body) and a form post
 * (application/x-www-form-urlencoded) that runs on a background thread and reports the reply on
 * the main thread.
 */
public class HttpHelper {

    /**
     * Both callbacks are optional; by default a reply is not looked at.
     */
    public interface HttpCallback {
        default void onSuccess(String body) {
        }

        default void onError(String message) {
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Blocking. GET when body is null, otherwise POST of body with the given content type.
     * Returns the reply text of an HTTP 200 reply; any other status or a failed connection throws.
     */
    public static String request(String url, String contentType, String body) throws IOException {
        // openConnection does not connect yet, so the timeouts and method set below still apply to
        // this request.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // 10 s to connect and 15 s per read; a stalled server ends in a
            // SocketTimeoutException, which is an IOException.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                // The body is fully written and its stream closed before getResponseCode sends the
                // request and reads the status.
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            // Only 200 counts; every other status, other 2xx codes included, throws with the code
            // and url in the message.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    reply.write(buffer, 0, len);
                }
            }
            // The reply is decoded once at the end, so a multi-byte character split across two 8
            // KB reads stays whole.
            return reply.toString("UTF-8");
        } finally {
            // Runs on the return path and on every throw.
            conn.disconnect();
        }
    }

    /**
     * Each call starts its own thread. Params are joined in the map's iteration order, e.g. {a: "x
     * y", b: "1&2"} gives "a=x+y&b=1%262". The reply or the error always reaches the callback on
     * the main thread.
     */
    public void post(final String url, final Map<String, String> params, final HttpCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder form = new StringBuilder();
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        if (form.length() > 0) {
                            form.append('&');
                        }
                        form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    }
                    final String reply = request(url, "application/x-www-form-urlencoded; charset=UTF-8", form.toString());
                    // mainHandler is bound to the main looper, so this runs on the main thread
                    // whatever thread built the helper.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(reply);
                        }
                    });
                } catch (final IOException e) {
                    AppLogger.getInstance().error("HttpHelper post " + url + " failed: " + e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // String.valueOf turns a missing message into "null", so onError never
                            // receives null.
                            callback.onError(String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        }).start();
    }
}
