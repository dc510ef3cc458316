/*
 * Keeps program reminders in a static map keyed "channelName_date" and persists it as JSON in
 * SharedPrefs. It also keeps a list copy sorted by start time. loadSubscribes must run first,
 * since it creates the map and prunes entries whose time has passed. Every change goes through
 * saveSubscribes, which rebuilds the sorted list and writes the map back.
 */
package com.lanvelor.util;

import android.content.Context;
import android.text.TextUtils;

import com.lanvelor.application.MyApplication;
import com.lanvelor.model.SubscribeInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SubscribeManager {

    /**
     * Derived copy of the map's values in start-time order; it is rebuilt only by saveSubscribes.
     */
    public static List<SubscribeInfo> subscribeList = new ArrayList<>();
    /**
     * Null until loadSubscribes runs, and every other method dereferences it.
     */
    public static Map<String, SubscribeInfo> subscribeMap;
    /**
     * Returns null when the reminder is stored. If another key contains the same date text, that
     * other reminder is returned as the conflict and nothing is stored. The same channel and date
     * overwrites the existing entry.
     */
    public static SubscribeInfo addSubscribe(SubscribeInfo subInfo) {
        String channelName = subInfo.getChannelInfo().getDname();
        String date = subInfo.getDate();
        String key = channelName + "_" + date;
        if (subscribeMap.isEmpty()) {
            subscribeMap.put(key, subInfo);
            saveSubscribes();
            return null;
        } else {
            // another subscription at the same time is returned as a conflict
            for (String momentSubKey: subscribeMap.keySet()) {
                if (momentSubKey.contains(date)) {
                    if (!momentSubKey.equals(key)) {
                        return subscribeMap.get(momentSubKey);
                    }
                }
            }
            subscribeMap.put(key, subInfo);
            saveSubscribes();
            return null;
        }
    }

    public static void loadSubscribes() {
        Context context = MyApplication.getInstance().getApplicationContext();
        SharedPrefs sharedPrefs = new SharedPrefs(context);
        String subscribeMapStr = sharedPrefs.getString("subscribe_map_data");
        Type type = new TypeToken<Map<String, SubscribeInfo>>(){}.getType();
        // Missing data reads as "", for which Gson returns null, and that is replaced by an empty
        // map below.
        subscribeMap = new Gson().fromJson(subscribeMapStr, type);
        if (subscribeMap == null) subscribeMap = new HashMap<>();
        Iterator<String> iterator = subscribeMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (!TextUtils.isEmpty(key)) {
                // The date is read as the second "_"-separated part of the key.
                String date = key.split("_")[1];
                long subscribeMillis = DateTimeUtil.parseMillis(date, "yyyyMMdd HH:mm");
                long nowMillis = System.currentTimeMillis();
                if (subscribeMillis < nowMillis) {
                    // The iterator's remove is used so the map can be changed while looping.
                    iterator.remove();
                }
            }
        }
        // Writes the pruned map back and rebuilds the sorted list.
        saveSubscribes();
    }

    public static void removeSubscribe(SubscribeInfo info) {
        String channelName = info.getChannelInfo().getDname();
        String date = info.getDate();
        String key = channelName + "_" + date;
        subscribeMap.remove(key);
        saveSubscribes();
    }

    public static void saveSubscribes() {
        subscribeList.clear();
        for (String subKey : subscribeMap.keySet()) {
            SubscribeInfo info = subscribeMap.get(subKey);
            subscribeList.add(info);
        }
        // Sorts by parsed "yyyyMMdd HH:mm" time, earliest first, so the list shows the next
        // reminder first.
        Collections.sort(subscribeList, (o1, o2) -> {
            long date1 = DateTimeUtil.parseMillis(o1.getDate(), "yyyyMMdd HH:mm");
            long date2 = DateTimeUtil.parseMillis(o2.getDate(), "yyyyMMdd HH:mm");
            return Long.compare(date1, date2);
        });

        Context context = MyApplication.getInstance().getApplicationContext();
        SharedPrefs sharedPrefs = new SharedPrefs(context);
        // Complex-key serialization is turned on; the keys here are plain strings.
        String data = new GsonBuilder().enableComplexMapKeySerialization().create().toJson(subscribeMap);
        sharedPrefs.putString("subscribe_map_data", data);
    }

}
