/*
 * Each getter reads one manifest meta-data string through Utils.getMetaInfoDataString.
 */
package com.uc108.gamecenter.commonutils.utils;

import android.content.Context;

/**
 * Umeng key and channel, from the manifest meta-data UMENG_APPKEY and channel.
 */
public class ChannelUtils {

    public static String getUmengKey(Context context) {
        return Utils.getMetaInfoDataString("UMENG_APPKEY");
    }

    public static String getUmengChannel() {
        return Utils.getMetaInfoDataString("channel");
    }
}
