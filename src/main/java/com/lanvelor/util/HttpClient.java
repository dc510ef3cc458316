/*
 * Sends each request as a POST to the current base host with signed, encrypted parameters, in a
 * cache-first-then-network mode keyed by URL plus body. The first successful result for a key,
 * cached or from the network, is decrypted and parsed on a worker thread and handed to the
 * callback on the main thread; a later success for the same key is dropped. A network error, or a
 * failure to parse or decrypt, moves the shared hostIndex to the next host and repeats the
 * request; a non-zero response code goes straight to callback.onError.
 */
package com.lanvelor.util;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.lib.http.HttpRequests;
import app.lib.http.cache.CacheMode;
import app.lib.http.callback.StringCallback;
import app.lib.http.model.HttpParams;
import app.lib.http.model.Response;
import app.callback.TypedCallback;

import com.lanvelor.model.HttpData;
import com.common.util.CryptUtil;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * 网络库封装
 */


public class HttpClient {

    /**
     * Marks cache keys whose request has already delivered a result, so that the network success
     * for the same request is not delivered a second time.
     */
    private static HashMap<String, Boolean> cachedKeys = new HashMap<>();

    /**
     * One Gson instance shared across requests and worker threads; Gson is thread-safe.
     */
    private static final Gson gson = new Gson();
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private static void logData(String data) {

    }

    /**
     * Starts at 0 and is only ever incremented, so once a request fails over, every later request
     * uses the next host.
     */
    private static int hostIndex;
    private static String[] hosts = new String[]{
            "https://api1.example/",
            "https://api2.example/",
            "http://203.0.113.10:6080/vodcms/"
    };

    public static <T> void request(String path, final HashMap<String, String> params, final TypedCallback<T> callback) {
        String url = hosts[hostIndex] + path;
        HttpParams body = new HttpParams();
        String paramText;
        if (params != null) {
            // The parameters are signed, encrypted and URL-encoded into a single "content" field;
            // null params send an empty body.
            String signedParams = RequestSigner.getInstance().buildRequestBody(params);
            try {
                body.put("content", URLEncoder.encode(new CryptUtil().ifc_encrypt(signedParams), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported, so this wrapper only satisfies the checked exception.
                throw new RuntimeException(e);
            }
            paramText = body.toString();
        } else {
            paramText = "";
        }
        // The body text is part of the key, so the same path with different parameters gets
        // separate cache entries.
        String key = url + paramText;
        // A result delivered for an earlier request does not count for this one.
        cachedKeys.remove(key);
        // Cache entries live 10 * 60 * 60 * 1000 = 36,000,000 ms, ten hours.
        HttpRequests.post(url)
                .params(body)
                .header("pkg", "com.example.player")
                .header("mac", DeviceInfo.getEthMac())
                .header("model", android.os.Build.MODEL)
                .header("ver", "20260414")
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .cacheTime(10 * 60 * 60 * 1000)
                .cacheKey(key)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // With three hosts: a failure on index 0 retries on 1, then 2; a failure
                        // on 2 reports the exception message. The retry rebuilds the URL and key
                        // from the new index.
                        if (hostIndex < hosts.length - 1) {
                            hostIndex++;
                            HttpClient.request(path, params, callback);
                        } else {
                            callback.onError(response.getException().getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        AppLogger.getInstance().error("onSuccess");
                        // Network results go through onCacheSuccess so one decode path serves
                        // both, unless a cached result already went out for this key.
                        if (cachedKeys.containsKey(key) && cachedKeys.get(key)) return;
                        this.onCacheSuccess(response);
                    }

                    @Override
                    public void onCacheSuccess(final Response<String> response) {
                        super.onCacheSuccess(response);
                        AppLogger.getInstance().error("onCacheSuccess");
                        // Marked here on the main thread, where the network success of the same
                        // request arrives after it.
                        cachedKeys.put(key, true);
                        // Decryption and JSON parsing run off the main thread; only the callback
                        // is posted back.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    HttpData data = gson.fromJson(response.body(), HttpData.class);
                                    if (data != null && data.getCode() == 0) {
                                        // A code of 0 with empty data reaches neither onResult nor
                                        // onError.
                                        if (TextUtils.isEmpty(data.getData())) return;
                                        String s = new CryptUtil().ifc_decrypt(data.getData());
                                        logData(s);
                                        // callback.getType() supplies the target type for T.
                                        final T result = gson.fromJson(s, callback.getType());
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                callback.onResult(result);
                                            }
                                        });
                                    } else {
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                callback.onError("请求失败");
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    Response<String> errorResponse = new Response<>();
                                    errorResponse.setException(new Exception("数据异常"));
                                    // A parse or decrypt failure goes through onError on the main
                                    // thread, which can move to the next host and repeat the request.
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            onError(errorResponse);
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                });
    }
}
