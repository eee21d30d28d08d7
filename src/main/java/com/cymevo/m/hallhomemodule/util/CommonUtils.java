package com.cymevo.m.hallhomemodule.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.uc108.gamecenter.commonutils.utils.LogUtil;

public class CommonUtils {

    /**
     * 读取 manifest 的 meta-data "home_type"，没有时返回 null
     */
    public static String readHomeTypeFromApkMetaInfo(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // aapt stores a numeric value as an Integer, so the value is read as an Object.
            Object value = info.metaData == null ? null : info.metaData.get("home_type");
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(e);
            return null;
        }
    }
}
