/*
 * Defines the show-dialog action shared by the hall and the game process and registers receivers
 * for it through BroadcastManager as global receivers. GameNoticeReceiver handles this action and
 * reads the title and content extras.
 */
package com.uc108.mobile.gamecenter.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.uc108.mobile.broadcast.BroadcastManager;

/**
 * 大厅与游戏进程之间的全局广播
 */
public class HallBroadcastManager {
    /** 在大厅弹出对话框，extra "title"、"content" */
    public static final String ACTION_SHOW_DIALOG = "com.uc108.mobile.gamecenter.ACTION_SHOW_DIALOG";

    /** The receivers register on the application context (BroadcastManager), so nothing is kept here. */
    public static void init(Context context) {
    }

    /**
     * Exported, so the game process can reach the hall.
     */
    public static void registerShowDialogReceiver(BroadcastReceiver receiver) {
        // Each call builds a new filter for the one action; registering the same receiver twice is
        // left to BroadcastManager.
        BroadcastManager.getInstance().registerGlobalReceiver(receiver, new IntentFilter(ACTION_SHOW_DIALOG));
    }
}
