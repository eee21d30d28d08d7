/*
 * Plain static fields; applicationContext must be set before HallImageLoader.init or CacheHelper
 * uses it.
 */
package com.uc108.gamecenter.commondata;

import android.content.Context;

/**
 * Process-wide data set by the application at start-up.
 */
public class CtGlobalDataCenter {
    public static Context applicationContext;
    public static boolean isWhiteStyle;
}
