/*
 * Holds the app-wide settings shared as plain static fields: the app id, numeric codes and
 * category ids, request URL templates, upgrade hosts, permissions to request, the package name and
 * fixed error texts. Most fields are non-final, so other code can overwrite them at run time and
 * every later reader sees the new value. The URL templates have %s slots that are filled with
 * String.format in the order they appear. One helper maps a month number to a short English name.
 */
package com.lanvelor.util;

import android.Manifest;
import android.annotation.SuppressLint;

@SuppressLint("NewApi")
public class AppConstants {

    /**
     * Non-final, so any assignment elsewhere changes it for all readers.
     */
    public static int appId = 17;

    /**
     * Groups the numeric type codes, result codes and live category ids; all are mutable statics.
     */
    public static class NumericCodes {
        public static int typeA = 1;
        public static int fallbackCateId = 52;
        public static int typeD = 3;
        public static int typeE = 144;
        /**
         * The two result codes differ by one, so code that checks them must compare exact values,
         * not ranges.
         */
        public static int codeTimeout = 1000;
        public static int codeCancelled = 1001;
        // Live category ids. The search category is made locally (its id is also its seq, so it
        // sorts first); the favourite category's channels come from the local favourite set; the
        // hidden category is dropped from the category list; the excluded one gets no EPG list.
        public static int searchCateId = 0;
        public static int favoriteCateId = 2;
        public static int hotCateId = 3;
        public static int hiddenCateId = 100;
        public static int excludedEpgCateId = 101;
        // Replaced by the category that the channel list marks with dflag 1.
        public static int defaultCateId = fallbackCateId;
    }

    /**
     * The name to resolve is appended directly, so the caller supplies it already encoded.
     */
    public static String dnsQueryUrl = "https://dns.google.com/resolve?name=";
    /**
     * Slots are filled in order: host, content, sign, package, version code, group id.
     */
    public static String bossApplistUrl = "http://%s/bosscms/market/applist?content=%s&sign=%s&pkg=%s&vcode=%s&gid=%s";
    public static String epgUrlUs = "http://epg.tvservice.example/live/us/epg/";
    public static String epgUrl = "http://epg.epgsource.example/live/epg/";

    public static String feedbackUrl = "http://message.feedbackhost.example/FeedbackCms/FeedbackApi/addExceptioninfo.action";

    public static String upgradeUrl = "http://upgrade.tvservice.example/bosscms/support?";

    /**
     * Upgrade hosts tried as alternatives; the last entry carries its own port.
     */
    public static final String[] upgradeHosts = new String[] {
            "upgrade.tvservice.example",
            "upgrade1.tvservice.example",
            "upgrade2.tvservice.example",
            "203.0.113.40:5880"
    };

    public static String vipGivesUrl = "http://%s/bosscms/vip/gives?mac=%s";
    /**
     * Same slot order as bossApplistUrl, but over https.
     */
    public static String adInfoUrl = "https://%s/bosscms/ad/info?content=%s&sign=%s&pkg=%s&vcode=%s&gid=%s";

    /**
     * Takes a 1-based month (1 = January). September gives the four-letter "Sept", unlike the
     * three-letter others, and any number outside 1..12 gives "".
     */
    public static String getMonthAbbreviation (int month) {
        switch (month) {
            case 1:
                return "Jan";
            case 2:
                return "Feb";
            case 3:
                return "Mar";
            case 4:
                return "Apr";
            case 5:
                return "May";
            case 6:
                return "Jun";
            case 7:
                return "Jul";
            case 8:
                return "Aug";
            case 9:
                return "Sept";
            case 10:
                return "Oct";
            case 11:
                return "Nov";
            case 12:
                return "Dec";
            default:
                return "";
        }
    }

    /**
     * Runtime permissions the app asks for, in this order.
     */
    public static final String[] requiredPermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    public static String appPackageName = "com.auditv.ai.aitv";

    /**
     * Fixed user-facing error strings; each number in the text is part of the message only.
     */
    public static class ErrorMessages {
        public static String error1001Message = "ERROR CODE: 1001";
        public static String error1002Message = "ERROR CODE: 1002";
        public static String error203Message = "ERROR CODE: -203";
        public static String error204Message = "ERROR CODE: -204";
        public static String error120Message = "ERROR CODE: -120";
    }
}
