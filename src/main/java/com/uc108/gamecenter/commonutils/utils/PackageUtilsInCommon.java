/*
 * Reads this app's own version name and code from the PackageManager on every call, with no
 * caching; all three public getters go through packageInfo.
 */
package com.uc108.gamecenter.commonutils.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

/**
 * The app's own version, from the PackageManager.
 */
public class PackageUtilsInCommon {

    private static PackageInfo packageInfo() {
        try {
            return CtGlobalDataCenter.applicationContext.getPackageManager().getPackageInfo(CtGlobalDataCenter.applicationContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup surfaces as an unchecked IllegalStateException, so the getters never
            // read fields of a null PackageInfo.
            throw new IllegalStateException(e);
        }
    }

    public static String getVersionName() {
        return packageInfo().versionName;
    }

    public static int getVersionCode() {
        return packageInfo().versionCode;
    }

    /**
     * Returns exactly the app's own version code.
     */
    public static int getGameVersionCode() {
        return getVersionCode();
    }
}
