// Stand-in for the CT108 ad SDK: there is no ad network here, so no ad type is supported and every
// requested show fails (code 2).
package com.ct108.mobile;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class CtGGsdk {
    private static CtGGCallbackListener callbackListener;

    public static boolean isSupportAdtype(int type) {
        return false;
    }

    public static void initApplication(Context context) {
    }

    public static void initWithCallback(Activity activity, CtGGCallbackListener listener) {
        callbackListener = listener;
    }

    public static void loadCtGG(int type, Object extra) {
    }

    public static void showCtGG(int type, Object extra) {
        final CtGGCallbackListener listener = callbackListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdCallBack(2, "no ad network");
                }
            });
        }
    }

    public static void destoryCtGG(int type, Object extra) {
    }

    public static void onActivityResume(Activity activity) {
    }

    public static void onActivityPause(Activity activity) {
    }

    public static void onActivityStart(Activity activity) {
    }

    public static void onActivityStop(Activity activity) {
    }

    public static void onActivityDestory(Activity activity) {
    }

    public static void onExit() {
        callbackListener = null;
    }
}
