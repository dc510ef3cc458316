/*
 * Collects device and app facts and caches them in static fields: package name, version code and
 * name, Wi-Fi and Ethernet MAC addresses, a CPU serial number and screen size. Each cached getter
 * returns its field when it is non-empty and otherwise reads the value from the stored Context,
 * the package manager or files under /proc and /sys, then stores it. The context is set by init,
 * which also publishes the package name to AppConstants; getDeviceId joins the two MAC lookups
 * into one id.
 */
package com.lanvelor.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Point;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DeviceInfo {
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    static {
        new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
    }

    /**
     * Held as an empty string rather than null; getCustomId turns a null set through setCustomId
     * back into an empty string.
     */
    private static String customId = "";

    public static String packageName = "";
    public static String extraInfo = "";
    public static String versionCode = "";
    public static String versionName = "";
    public static String ethMac = "";
    public static String wlanMac = "";
    public static String serialNumber = "";
    public static int catchUpRequestType = 5;

    public static Context context;

    /**
     * Must run before getVersionCode, getVersionName, getWifiMac or initPackageName, which
     * read the stored context without a null check.
     */
    public static void init(Context context) {
        DeviceInfo.context = context;

        initPackageName();
    }

    public static void setCustomId(String customId) {
        DeviceInfo.customId = customId;
    }

    public static String getCustomId() {
        if (TextUtils.isEmpty(customId)) {
            customId = "";
        }

        return customId;
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Returns -1 when the window service is unavailable, so callers must treat a negative size
        // as unknown.
        if (wm == null) {
            return -1;
        }

        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        return size.x;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return -1;
        }

        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        return size.y;
    }

    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Falls back to AppConstants.appPackageName when no context is set, so it can answer before
     * init.
     */
    public static String getPackageName() {
        // The cached value comes first; without a context the AppConstants value is returned and
        // nothing is cached, so a later call after init still reads the real name.
        if (!TextUtils.isEmpty(packageName)) {
            return packageName;
        }

        if (context == null) {
            return AppConstants.appPackageName;
        }

        packageName = context.getApplicationContext().getPackageName();
        return packageName;
    }

    public static void initPackageName() {
        // Writes the same name to both the local cache and AppConstants, so getPackageName and
        // code reading AppConstants agree.
        AppConstants.appPackageName = packageName = context.getApplicationContext().getPackageName();
    }

    public static String getDeviceId() {
        // Joins the Wi-Fi and Ethernet MACs with "II" and strips colons, e.g. "aa:bb" and "cc:dd"
        // give "aabbIIccdd"; an empty MAC leaves only its own side empty.
        String did = getWifiMac() + "II" + getEthMac();
        did = did.replaceAll(":", "");

        return did;
    }

    public static String getSerialNumber() {
        if (!TextUtils.isEmpty(serialNumber)) {
            return serialNumber;
        }

        String line = "";
        File file = new File("/proc/cpuinfo");
        if (file.exists()) {
            try {
                FileReader fr = new FileReader(file);
                BufferedReader br = new BufferedReader(fr);
                // Reads until the first non-empty line containing "Serial"; at end of file
                // readLine returns null, which ends the loop and leads to the empty-serial branch.
                while (line != null) {
                    line = br.readLine();
                    if (!TextUtils.isEmpty(line) && line.contains("Serial")) {
                        break;
                    }
                }

                if (!TextUtils.isEmpty(line) && line.contains("Serial")) {
                    // Keeps the text after the first colon, trimmed, so a line "Serial : ABC1"
                    // yields "ABC1".
                    serialNumber = line.substring(line.indexOf(":") + 1).trim();
                } else {
                    serialNumber = "";
                }

                br.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(serialNumber)) {
            serialNumber = "";
        }
        // The field keeps the original case while the caller gets a lower-case copy; when the file
        // is missing or has no serial, the field stays empty and the file is read again on the
        // next call.
        return serialNumber.toLowerCase();
    }

    public static String getVersionCode() {
        // A cached "0" counts as not found, so a failed lookup is retried on each call instead of
        // being kept.
        if (!TextUtils.isEmpty(versionCode) && !versionCode.equals("0")) {
            return versionCode;
        }

        PackageManager pm = context.getPackageManager();
        versionCode = "0";

        try {
            PackageInfo pkgInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = "" + pkgInfo.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    public static String getVersionName() {
        if (!TextUtils.isEmpty(versionName)) {
            return versionName;
        }

        PackageManager pm = context.getPackageManager();
        versionName = "";

        try {
            PackageInfo pkgInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pkgInfo.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    public static String getWifiMac() {
        if (!TextUtils.isEmpty(wlanMac)) {
            return wlanMac;
        }

        if (TextUtils.isEmpty(wlanMac)) {
            // The sysfs file is tried first; the WifiManager connection info is asked only when
            // that gives nothing.
            wlanMac = getWlanMac();
        }

        if (TextUtils.isEmpty(wlanMac)) {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            wlanMac = wm.getConnectionInfo().getMacAddress();
        }

        return wlanMac;
    }

    /**
     * Reads the first line of the wlan0 address file into the shared wlanMac field and returns it
     * in lower case; a missing file leaves the field as it was, and null becomes an empty string.
     */
    public static String getWlanMac() {
        File file = new File("/sys/class/net/wlan0/address");
        if (file.exists()) {
            try {
                FileReader fr = new FileReader(file);
                BufferedReader br = new BufferedReader(fr);
                wlanMac = br.readLine();
                br.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        if (TextUtils.isEmpty(wlanMac)) {
            wlanMac = "";
        }
        return wlanMac.toLowerCase();
    }

    /**
     * Same pattern for eth0, but the result is cached and returned in the file's own case, not
     * lowered.
     */
    public static String getEthMac() {
        if (!TextUtils.isEmpty(ethMac)) {
            return ethMac;
        }

        File file = new File("/sys/class/net/eth0/address");

        if (file.exists()) {
            try {
                FileReader fr = new FileReader(file);
                BufferedReader br = new BufferedReader(fr);
                ethMac = br.readLine();
                br.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(ethMac)) {
            ethMac = "";
        }
        return ethMac;
    }
}
