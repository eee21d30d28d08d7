/*
 * Shows toasts on the shared application context, by text or by string resource. The NoRepeat
 * paths all funnel into showNoRepeat, which remembers the last shown text and time in static
 * fields shared by every caller. The plain showToast overloads neither check nor update that
 * state.
 */
package com.uc108.gamecenter.commonutils.utils;

import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

/**
 * The NoRepeat variants skip a text that was shown less than 2 s ago.
 */
public class ToastUtils {
    private static String lastText;
    private static long lastTime;

    public static void showToast(String text, int duration) {
        Toast.makeText(CtGlobalDataCenter.applicationContext, text, duration).show();
    }

    public static void showToast(int resId, int duration) {
        showToast(CtGlobalDataCenter.applicationContext.getString(resId), duration);
    }

    public static void showToastNoRepeat(int resId) {
        showToastNoRepeat(CtGlobalDataCenter.applicationContext.getString(resId));
    }

    public static void showToastNoRepeat(String text) {
        showNoRepeat(text, Toast.LENGTH_SHORT);
    }

    public static void showLongToastNoRepeat(int resId) {
        showNoRepeat(CtGlobalDataCenter.applicationContext.getString(resId), Toast.LENGTH_LONG);
    }

    private static void showNoRepeat(String text, int duration) {
        // elapsedRealtime only moves forward, so a wall clock change cannot suppress or release a
        // repeat.
        long now = SystemClock.elapsedRealtime();
        // Same text at 0 ms and 1500 ms: the second is dropped and the window is not extended; at
        // 2100 ms it shows and restarts the window. TextUtils.equals treats two nulls as equal.
        if (TextUtils.equals(text, lastText) && now - lastTime < 2000) {
            return;
        }
        lastText = text;
        lastTime = now;
        showToast(text, duration);
    }
}
