/*
 * Keeps a static map of locked categories keyed by category id and, after every toggle, persists
 * the whole map as JSON in shared preferences under "lock_classify_map_data". loadLocks must run
 * before toggleLock, because lockedCategories stays null until loaded; when the stored JSON parses
 * to null, loadLocks starts from an empty HashMap.
 */
package com.lanvelor.util;

import com.lanvelor.application.MyApplication;
import com.lanvelor.model.LiveCateInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class CategoryLockStore {
    public static Map<Integer, LiveCateInfo> lockedCategories;

    public static void toggleLock(LiveCateInfo cate) {
        // Both add branches make this a toggle: a category whose id is already a key is removed,
        // any other is added under its id.
        if (lockedCategories.isEmpty()) {
            lockedCategories.put(cate.getCateid(), cate);
        } else {
            if (lockedCategories.containsKey(cate.getCateid())) {
                lockedCategories.remove(cate.getCateid());
            } else {
                lockedCategories.put(cate.getCateid(), cate);
            }
        }
        final SharedPrefs prefs = new SharedPrefs(MyApplication.getInstance().getApplicationContext());
        prefs.putString("lock_classify_map_data", new GsonBuilder().enableComplexMapKeySerialization().create().toJson(lockedCategories));
    }

    public static void loadLocks() {
        final SharedPrefs prefs = new SharedPrefs(MyApplication.getInstance().getApplicationContext());
        String storedJson = prefs.getString("lock_classify_map_data");
        Type type = new TypeToken<Map<Integer, LiveCateInfo>>() {
        }.getType();
        lockedCategories = new Gson().fromJson(storedJson, type);
        if (lockedCategories == null) {
            lockedCategories = new HashMap<>();
        }
    }
}
