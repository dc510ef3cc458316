/*
 * Reads and writes string settings in the private preferences file "Aplayer_Shared". It also works
 * out a speech-recognition language from the stored setting, the system locale or a fixed
 * fallback. Each call reopens the file through the Context given to the constructor, and any
 * exception is logged and turned into "" or false.
 */
package com.lanvelor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanvelor.application.MyApplication;

import java.util.Locale;

public class SharedPrefs {

    private Context context;

    public SharedPrefs(Context context) {
        this.context = context;
    }

    /**
     * A missing key gives "".
     */
    public String getString(String key) {
        try {
            SharedPreferences sp = context.getSharedPreferences("Aplayer_Shared", Context.MODE_PRIVATE);
            return sp.getString(key, "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * On an exception this returns "", not defaultValue.
     */
    public String getStringWithDefault (String key, String defaultValue) {
        try {
            SharedPreferences sp = context.getSharedPreferences("Aplayer_Shared", Context.MODE_PRIVATE);
            return sp.getString(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * A stored value wins. Otherwise the system language tag is looked up in
     * LanguageUtil.speechLanguages, and "zh-CN" is used when the tag has no entry. The fallback is
     * not written back, so a later system-locale change is picked up.
     */
    public String getSpeechRecognitionLanguage () {
        try {
            SharedPreferences sp = context.getSharedPreferences("Aplayer_Shared", Context.MODE_PRIVATE);
            String key = "speech_recognition_language";
            String speechRecognitionLanguage = sp.getString(key, "");
            if (TextUtils.isEmpty(speechRecognitionLanguage)) {
                if (LanguageUtil.speechLanguages.containsKey(getSystemLanguageTag()) ) {
                    speechRecognitionLanguage = LanguageUtil.speechLanguages.get(getSystemLanguageTag());
                } else {
                    speechRecognitionLanguage = "zh-CN";
                }
            }
            return speechRecognitionLanguage;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public Boolean putString(String key, String value) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("Aplayer_Shared", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, value);
            // apply() writes in the background, so true means the change was queued, not that it
            // reached disk.
            editor.apply();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * On API 24 and above this takes the first locale of the list. It reads the application's
     * resources, not the Context held by this object.
     */
    public String getSystemLanguageTag() {
        Locale locale = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N){
            locale = MyApplication.getInstance().getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = MyApplication.getInstance().getResources().getConfiguration().locale;
        }
        return locale.toLanguageTag();
    }
}
