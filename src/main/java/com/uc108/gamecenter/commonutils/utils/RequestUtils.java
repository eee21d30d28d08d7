/*
 * Each getter rereads the manifest meta-data through Utils, so all three return the same string,
 * or null when the key is absent.
 */
package com.uc108.gamecenter.commonutils.utils;

/**
 * Server addresses: all come from the manifest meta-data hall_server (with a trailing slash).
 */
public class RequestUtils {
    public static boolean IS_RELEASE = false;

    public static String getServerUrl() {
        return Utils.getMetaInfoDataString("hall_server");
    }

    public static String getHomePageCardUrl() {
        return getServerUrl();
    }

    public static String getAdvertiseUrl() {
        return getServerUrl();
    }
}
