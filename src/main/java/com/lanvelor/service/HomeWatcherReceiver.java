/*
 * Handles close-system-dialog broadcasts. When the "reason" extra is the home key or lock, it
 * shuts down playback: all players are released through PlayerManager, logout goes through
 * MyApplication's video API, and a fixed package is force-stopped through a root shell. The
 * recent-apps and assist reasons are only logged, and any other reason or action does nothing.
 */
package com.lanvelor.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanvelor.application.MyApplication;
import com.lanvelor.util.AppLogger;
import com.lanvelor.util.PlayerManager;

public class HomeWatcherReceiver extends BroadcastReceiver {
    private static final String SYSTEM_HOME_KEY = "homekey";
    private static final String SYSTEM_HOME_KEY_LONG = "recentapps";
    private static final String SYSTEM_LOCK_KEY = "lock";
    private static final String SYSTEM_ASSIST_KEY = "assist";

    AppLogger logger=AppLogger.getInstance();
    /**
     * The force-stop runs last, because the release and logout steps would never run if stopping
     * the package ended this process first.
     */
    private void exitApp() {
        PlayerManager.getInstance().releaseAll();
        MyApplication.getInstance().getVideoApi().logout();
        forceStopApp("com.actiontv.tv");
    }
    // Force-stops the given package through a root shell.
    public static void forceStopApp(String pkgName) {
        Runtime runtime = Runtime.getRuntime();
        try {
            Process proc = runtime.exec("su root am force-stop " + pkgName);
            // Blocks the receiving thread until the shell exits. Any exception, such as exec
            // failing when su is missing, is printed and swallowed.
            proc.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        logger.info("HomeWatcherReceiver-----------------   onReceive: action: " + action);
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {

            // The reason may be null. Each check calls equals on the constant, so a null reason
            // matches nothing and does not throw.
            String reason = intent.getStringExtra("reason");
            logger.info("HomeWatcherReceiver-----------------   reason: " + reason);
            if (SYSTEM_HOME_KEY.equals(reason)) {
                logger.info("HomeWatcherReceiver-----------------   homekey");
                exitApp();
            } else if (SYSTEM_HOME_KEY_LONG.equals(reason)) {
                logger.info("HomeWatcherReceiver-----------------   long press home key or activity switch");
            }else if(SYSTEM_LOCK_KEY.equals(reason)) {
                logger.info("HomeWatcherReceiver-----------------   lock");
                exitApp();
            }else if(SYSTEM_ASSIST_KEY.equals(reason)){
                logger.info( "HomeWatcherReceiver-----------------   assist");}

        }
    }
}
