/*
 * Answers two connectivity questions: whether the system's active network is connected, and
 * whether a VPN-style network interface is up.
 */
package com.lanvelor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.NetworkInterface;
import java.util.Collections;

public class NetworkUtil {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null info, which counts as not connected.
        return info != null && info.isConnected();
    }

    /**
     * True when a VPN interface (tun, ppp or ipsec) is up.
     */
    public static boolean isVpnConnected() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = ni.getName();
                // Matching is by name prefix only, so tun0 or ppp1 count; an interface with such a
                // name that is down does not.
                if (ni.isUp() && (name.startsWith("tun") || name.startsWith("ppp") || name.startsWith("ipsec"))) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Any failure while listing interfaces ends the scan, and the method reports no VPN.
            e.printStackTrace();
        }
        return false;
    }
}
