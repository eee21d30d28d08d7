package com.uc108.mobile.gamecenter.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/**
 * 大厅与游戏进程之间的全局广播
 */
public class HallBroadcastManager {
    /** 在大厅弹出对话框，extra "title"、"content" */
    public static final String ACTION_SHOW_DIALOG = "com.uc108.mobile.gamecenter.ACTION_SHOW_DIALOG";
    private static Context context;

    public static void init(Context context) {
        HallBroadcastManager.context = context.getApplicationContext();
    }

    /**
     * Exported, so the game process can reach the hall. Needs init() first.
     */
    public static void registerShowDialogReceiver(BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter(ACTION_SHOW_DIALOG);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
}
