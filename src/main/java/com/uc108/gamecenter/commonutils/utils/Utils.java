/*
 * Small helpers over the shared application context: display metrics, screen and status bar sizes,
 * and manifest meta-data lookups. displayMetrics feeds PxUtils, and getMetaInfoDataString backs
 * RequestUtils and the boolean reader.
 */
package com.uc108.gamecenter.commonutils.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

public class Utils {

    public static DisplayMetrics displayMetrics() {
        return CtGlobalDataCenter.applicationContext.getResources().getDisplayMetrics();
    }

    /**
     * The full screen height, navigation bar included.
     */
    public static int getRealHeight(Context context) {
        // getRealMetrics fills this object in place; the context passed in must be able to supply
        // the window service.
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int getStatusBarHeight() {
        // Looks up the platform's own status_bar_height dimen by name; id 0 means not found, and
        // the method then returns 0 rather than throwing.
        int id = CtGlobalDataCenter.applicationContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? CtGlobalDataCenter.applicationContext.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * A manifest meta-data value as text (numbers and booleans too), or null when it is not set.
     */
    public static String getMetaInfoDataString(String key) {
        try {
            // GET_META_DATA is required, or the returned ApplicationInfo carries no metaData
            // bundle.
            Bundle metaData = CtGlobalDataCenter.applicationContext.getPackageManager().getApplicationInfo(
                    CtGlobalDataCenter.applicationContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean getMetaInfoDataBoolean(String key) {
        // parseBoolean gives true only for the text true in any case, so a missing key (null) or
        // any other value reads as false.
        return Boolean.parseBoolean(getMetaInfoDataString(key));
    }
}
