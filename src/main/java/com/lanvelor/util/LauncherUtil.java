/*
 * Lists the installed home-screen apps whose package name contains "launch" and returns them as
 * one comma-separated string. The result is cached in a static field after the first non-empty
 * build.
 */
package com.lanvelor.util;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.lanvelor.application.MyApplication;

import java.util.Collections;
import java.util.List;

@SuppressLint("NewApi")
public class LauncherUtil {

    /**
     * Cache for the list; an empty result is not treated as cached, so the package query runs
     * again on the next call.
     */
    public static String launcherPackages = "";

    public static String getLauncherPackages() {
        if (!TextUtils.isEmpty(launcherPackages)) {
            return launcherPackages;
        }
        launcherPackages = "";
        StringBuffer sb = new StringBuffer("");
        PackageManager packageManagerReference = MyApplication.getInstance().getPackageManager();
        final Intent intentMainWithCatHome = new Intent(Intent.ACTION_MAIN, null);
        intentMainWithCatHome.addCategory(Intent.CATEGORY_HOME);
        final List<ResolveInfo> launcherApps = packageManagerReference.queryIntentActivities(intentMainWithCatHome, 0);
        // Sorting by display label keeps the joined string in a stable order between calls.
        Collections.sort(launcherApps, new ResolveInfo.DisplayNameComparator(packageManagerReference));
        if (launcherApps != null && launcherApps.size() > 0) {
            for (ResolveInfo app : launcherApps) {
                String pkg = app.activityInfo.packageName;
                // The match ignores case, so "Launcher" and "launch" both count.
                if (pkg.toLowerCase().contains("launch")) {
                    sb.append(pkg);
                    sb.append(",");
                }
            }
        }
        launcherPackages = sb.toString();
        // Drops the trailing comma left by the loop; an empty list stays "".
        if (launcherPackages.endsWith(",")) {
            launcherPackages = launcherPackages.substring(0, launcherPackages.lastIndexOf(","));
        }
        return launcherPackages;
    }
}
