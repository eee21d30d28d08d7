/*
 * Home module entry to the shared meta-data reader, so the home type comes from the manifest
 * through Utils.
 */
package com.cymevo.m.hallhomemodule.util;

import android.content.Context;

import com.uc108.gamecenter.commonutils.utils.Utils;

public class CommonUtils {

    /**
     * 读取 manifest 的 meta-data "home_type"，没有时返回 null
     */
    public static String readHomeTypeFromApkMetaInfo(Context context) {
        return Utils.getMetaInfoDataString("home_type");
    }
}
