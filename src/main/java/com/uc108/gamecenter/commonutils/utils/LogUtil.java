/*
 * Wraps android.util.Log under the tag GameHall. isDebug starts false, so d and i print nothing
 * until setIsDebug(true) is called. i uses the caller's tag.
 */
package com.uc108.gamecenter.commonutils.utils;

import android.util.Log;

/**
 * Debug and info lines only when debug logging is on; errors always.
 */
public class LogUtil {
    private static final String TAG = "GameHall";
    private static boolean isDebug;

    public static void setIsDebug(boolean debug) {
        isDebug = debug;
    }

    public static void d(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(Throwable throwable) {
        // Prints the whole stack trace as one error entry.
        Log.e(TAG, Log.getStackTraceString(throwable));
    }
}
