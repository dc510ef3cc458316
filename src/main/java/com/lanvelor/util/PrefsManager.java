/*
 * Lazily created singleton that reads and writes long values in the app's private preferences
 * file, looking the file up through the application instance on every call.
 */
package com.lanvelor.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvelor.application.MyApplication;

/**
 * Number values in the same preferences file as SharedPrefs ("Aplayer_Shared").
 */
public class PrefsManager {

    private static PrefsManager instance = null;

    private PrefsManager() {
    }

    public static synchronized PrefsManager getInstance() {
        if (instance == null) {
            instance = new PrefsManager();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return MyApplication.getInstance().getSharedPreferences("Aplayer_Shared", Context.MODE_PRIVATE);
    }

    public Long getLong(String key, Long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        // apply writes to disk in the background, so the value can be read back at once even
        // before it is saved.
        prefs().edit().putLong(key, value).apply();
    }
}
