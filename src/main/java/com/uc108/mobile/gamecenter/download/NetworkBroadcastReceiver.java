/*
 * Keeps a process-wide snapshot of connectivity, namely whether a network is connected and its
 * ConnectivityManager type, and refreshes it on every connectivity broadcast.
 */
package com.uc108.mobile.gamecenter.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.uc108.gamecenter.commonutils.utils.LogUtil;

/**
 * 网络状态：注册 CONNECTIVITY_ACTION，记下当前是否联网及网络类型
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver {
    /**
     * Package-private static state written by updateNetWorkInfo and shared by every receiver
     * instance.
     */
    static boolean isConnected;
    /**
     * -1 means no active network, since ConnectivityManager types are not negative.
     */
    static int networkType = -1;

    public static void initNetWorkInfo(Context context) {
        // The state is read once before registering, so it is valid even before the first
        // broadcast arrives.
        updateNetWorkInfo(context);
        // A new receiver is registered on every call, so calling this more than once adds
        // duplicate receivers that all update the same fields.
        context.registerReceiver(new NetworkBroadcastReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        updateNetWorkInfo(context);
    }

    private static void updateNetWorkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both give not connected with type -1.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        isConnected = info != null && info.isConnected();
        networkType = info == null ? -1 : info.getType();
        LogUtil.d("network connected:" + isConnected + " type:" + networkType);
    }
}
