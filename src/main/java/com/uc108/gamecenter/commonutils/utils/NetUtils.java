/*
 * Reports whether the device has a connected network by asking the connectivity service through
 * the shared application context; having no active network counts as offline.
 */
package com.uc108.gamecenter.commonutils.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

public class NetUtils {

    public static boolean hasNetWork() {
        ConnectivityManager cm = (ConnectivityManager) CtGlobalDataCenter.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
