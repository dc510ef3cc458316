package com.lanvelor.util;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.lanvelor.model.EpgInfo;
import com.lanvelor.model.EpgItem;

import java.util.List;

import app.callback.EpgListener;

/**
 * Loads one day of a channel's programme guide from the EPG files, the same files that the
 * catch-up screens read: "<epg url><alias>/<yyyyMMdd>.json", where channels of category 124 use
 * AppConstants.epgUrl and all others AppConstants.epgUrlUs.
 */
public class EpgHelper {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * @param channelKey "<alias>--<id>--classifyId<classifyId>"
     * @param timeStamp  "yyyyMMdd HH:mm"; its date picks the day
     * @param listener   called on the main thread with the day's items, or with null when the
     *                   guide cannot be loaded
     */
    public static void fetchEpgList(String channelKey, String timeStamp, final EpgListener listener) {
        // e.g. "cctv1--5--classifyId124" gives alias "cctv1" and classifyId 124; fewer than three
        // parts throws.
        String[] parts = channelKey.split("--");
        String alias = parts[0];
        // Throws unless the third part is "classifyId" followed by digits; this runs on the
        // caller's thread.
        int classifyId = Integer.parseInt(parts[2].substring("classifyId".length()));
        // The first 8 characters, yyyyMMdd; the time part is ignored.
        String date = timeStamp.substring(0, 8);
        final String url = (classifyId == 124 ? AppConstants.epgUrl : AppConstants.epgUrlUs)
                + alias + "/" + date + ".json";
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<EpgItem> items = null;
                try {
                    EpgInfo info = new Gson().fromJson(HttpHelper.request(url, null, null), EpgInfo.class);
                    if (info != null) {
                        items = info.getEpgList();
                    }
                } catch (Exception e) {
                    AppLogger.getInstance().error("fetchEpgList " + url + " failed: " + e);
                }
                // Copied to a final local so the main-thread runnable can read it.
                final List<EpgItem> result = items;
                // Posted even on failure, so the listener is always called once, with null on
                // error.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onEpgLoaded(result);
                    }
                });
            }
        }).start();
    }
}
