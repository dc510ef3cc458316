/*
 * Wraps android.util.Log in one shared instance that writes verbose, debug, info and error
 * messages under a fixed tag, but only while the static enabled flag is true. Before logging, each
 * message is prefixed with the current thread's name and id and the file and line of the calling
 * code, found by walking the current stack trace.
 */
package com.lanvelor.util;

import android.util.Log;

public class AppLogger {

    private String tag = "GLOBAL_TV";

    /**
     * Static, so it is shared by every caller; while false, all four log methods return without
     * building the location prefix or calling Log.
     */
    private static boolean enabled;

    private static AppLogger instance = new AppLogger();

    private AppLogger() {
    }

    public static AppLogger getInstance() {
        return instance;
    }

    public void verbose(String s) {
        if (enabled) {
            Log.v(tag, prefixLocation(s));
        }

    }

    public void error(String s) {
        if (enabled) {
            Log.e(tag, prefixLocation(s));
        }
    }

    public void debug(String s) {
        if (enabled) {
            Log.d(tag, prefixLocation(s));
        }
    }

    public void info(String s) {
        if (enabled) {
            Log.i(tag, prefixLocation(s));
        }
    }

    private String prefixLocation(String s) {
        String locationInfo = callerLocation();
        // With no usable frame, the message is logged as given, without a prefix.
        if (locationInfo != null) {
            return locationInfo + " - " + s;
        }
        return s;
    }

    // Finds the first stack frame outside Thread and this logger
    private String callerLocation() {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        if (stackTraceElements == null) {
            return null;
        }
        for (StackTraceElement stackTraceElement : stackTraceElements) {
            if (!stackTraceElement.isNativeMethod() &&
                    !stackTraceElement.getClassName().equals(Thread.class.getName()) &&
                    !stackTraceElement.getClassName().equals(AppLogger.class.getName())) {
                return "[" + Thread.currentThread().getName() + "(" + Thread.currentThread().getId() + "): " + stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber() + "]";
            }
        }
        return null;
    }
}
