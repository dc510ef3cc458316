/*
 * Passes the screen-width query on to DeviceInfo with the given context.
 */
package com.lanvelor.util;

import android.content.Context;

public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return DeviceInfo.getScreenWidth(context);
    }
}
