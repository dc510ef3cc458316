package com.lanvelor.util;

import android.text.TextUtils;

import com.lanvelor.application.MyApplication;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Language choices that follow the device language: the speech recognition language, the
 * preferred audio and subtitle track languages, and track language names for display.
 */
public class LanguageUtil {

    /**
     * Device language tag -> speech recognition language.
     */
    public static final Map<String, String> speechLanguages = new HashMap<>();

    static {
        // Keys must match toLanguageTag exactly; a tag not listed here, such as "fr-FR", has no
        // entry. Hong Kong tags map to Cantonese recognition.
        speechLanguages.put("zh-CN", "zh-CN");
        speechLanguages.put("zh-Hans-CN", "zh-CN");
        speechLanguages.put("zh-TW", "zh-TW");
        speechLanguages.put("zh-Hant-TW", "zh-TW");
        speechLanguages.put("zh-HK", "yue-Hant-HK");
        speechLanguages.put("zh-Hant-HK", "yue-Hant-HK");
        speechLanguages.put("en-US", "en-US");
        speechLanguages.put("en-GB", "en-GB");
    }

    /**
     * Read from the resources on every call, so a language change is seen on the next call.
     */
    private static Locale deviceLocale() {
        return MyApplication.getInstance().getResources().getConfiguration().locale;
    }

    /**
     * Audio tracks in the device language, by any of its codes ("zh", "zho", "zh-CN").
     */
    public static Set<String> getAudioLanguages() {
        Locale locale = deviceLocale();
        Set<String> languages = new HashSet<>();
        languages.add(locale.toLanguageTag());
        languages.add(locale.getLanguage());
        // A two-letter code gives its three-letter form, e.g. "zh" gives "zho"; Java throws
        // MissingResourceException when no such form exists.
        languages.add(locale.getISO3Language());
        return languages;
    }

    /**
     * Subtitles in the device language with its region ("zh-CN").
     */
    public static Set<String> getSubtitleLanguages() {
        Set<String> languages = new HashSet<>();
        languages.add(deviceLocale().toLanguageTag());
        return languages;
    }

    /**
     * Subtitles in the device language without its region ("zh", "zho").
     */
    public static Set<String> getFallbackSubtitleLanguages() {
        Locale locale = deviceLocale();
        Set<String> languages = new HashSet<>();
        languages.add(locale.getLanguage());
        languages.add(locale.getISO3Language());
        return languages;
    }

    /**
     * A track language code ("eng", "fr") as its name in the device language; any other text is
     * returned as it is.
     */
    public static String localize(String language) {
        // null and "" come back unchanged, as do tags such as "en-US" or words such as "Unknown".
        if (TextUtils.isEmpty(language) || !language.matches("[A-Za-z]{2,3}")) {
            return language;
        }
        String name = new Locale(language).getDisplayLanguage(deviceLocale());
        // An unknown code can give the code itself or ""; "" falls back to the code.
        return TextUtils.isEmpty(name) ? language : name;
    }
}
