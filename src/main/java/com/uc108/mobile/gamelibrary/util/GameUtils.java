/*
 * Answers per-game questions from the AppBean's appType: apks are checked with the package
 * manager, plugin games against a version record kept in GameLibraryConfigManager, and H5 games
 * always count as installed. The download entry points go through GameDownloadManager after a
 * network check. getOperateState merges the current DownloadTask with install state into the code
 * the UI shows. openGame builds a launch Intent per type, then clears the download hint stored
 * under the bare package name.
 */
package com.uc108.mobile.gamelibrary.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.ct108.download.CtDownloadManager;
import com.ct108.download.DownloadTask;
import com.cymevo.m.ctthread.ThreadManager;
import com.cymevo.m.hallhomemodule.ui.WebActivity;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.gamecenter.commonutils.utils.NetUtils;
import com.uc108.gamecenter.commonutils.utils.PackageUtilsInCommon;
import com.uc108.gamecenter.commonutils.utils.ToastUtils;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.broadcast.BroadcastManager;
import com.uc108.mobile.gamelibrary.broadcast.GameBroadCastManager;
import com.uc108.mobile.gamelibrary.download.GameDownloadManager;
import com.uc108.mobile.gamelibrary.sp.GameLibraryConfigManager;
import com.uc108.mobile.runtime.PlatformActivity;

import java.io.File;

/**
 * 游戏的安装、更新、下载状态和打开。appType 1 为 apk，2 为插件游戏（下载完即安装），3 为 H5 游戏
 */
public class GameUtils {
    /** 插件游戏的安装记录：值为已下载的版本号 */
    private static final String KEY_PLUGIN_GAME = "plugin_game_";
    /**
     * Fallback value, used only while no PlatformActivity is alive.
     */
    private static int pluginGameState;

    public interface UninstallPluginGameListener {
        void onCompleted(boolean isSuccess);
    }

    /**
     * 1 表示插件游戏正在运行
     */
    public static int getPluginGameState() {
        // A live PlatformActivity always reports 1, whatever was last set.
        return PlatformActivity.getActivity() != null ? 1 : pluginGameState;
    }

    public static void setPluginGameState(int state) {
        pluginGameState = state;
    }

    public static boolean isGameInstalled(AppBean app) {
        if (app == null) {
            return false;
        }
        if (app.appType == 1) {
            // getInstalledVersionCode returns -1 when the package is missing, so a versionCode of
            // 0 still counts as installed.
            return getInstalledVersionCode(app.gamePackageName) >= 0;
        } else if (app.appType == 2) {
            return isPluginGameInstalled(app.gamePackageName);
        }
        // Type 3 is always installed, and any unknown type never is.
        return app.appType == 3;
    }

    public static boolean isGameNeedUpdate(AppBean app) {
        if (app == null) {
            return false;
        }
        int version = -1;
        if (app.appType == 1) {
            version = getInstalledVersionCode(app.gamePackageName);
        } else if (app.appType == 2 && isPluginGameInstalled(app.gamePackageName)) {
            version = GameLibraryConfigManager.getInstance().getIntValue(KEY_PLUGIN_GAME + app.gamePackageName);
        }
        return version >= 0 && version < app.gameVersionCode;
    }

    /**
     * 游戏要求的大厅最低版本高于本大厅时，需先升级大厅
     */
    public static boolean isTcyAppNeedUpdate(Context context, AppBean app) {
        // For example, a minHallVersionCode of 200 on a hall whose version code is 150 returns
        // true.
        return app != null && app.minHallVersionCode > PackageUtilsInCommon.getVersionCode();
    }

    private static int getInstalledVersionCode(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return -1;
        }
        try {
            // NameNotFoundException means the package is not installed, hence -1.
            return CtGlobalDataCenter.applicationContext.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    public static boolean isPluginGameInstalled(String packageName) {
        // getIntValue defaults to 0, so a game with no record is not installed.
        return GameLibraryConfigManager.getInstance().getIntValue(KEY_PLUGIN_GAME + packageName) > 0;
    }

    /**
     * 记录插件游戏已下载的版本，0 删除记录
     */
    public static void savePluginGame(String packageName, int versionCode) {
        // Values of 0 or less delete the key instead, keeping the "> 0 means installed" rule
        // consistent.
        if (versionCode > 0) {
            GameLibraryConfigManager.getInstance().setIntValue(KEY_PLUGIN_GAME + packageName, versionCode);
        } else {
            GameLibraryConfigManager.getInstance().removeKey(KEY_PLUGIN_GAME + packageName);
        }
    }

    /**
     * 4 可下载，8 可更新，16 下载中，32 已暂停，64 已下载（待安装或可打开）
     */
    public static int getOperateState(DownloadTask task, AppBean app) {
        // Task state wins over install state: a paused update shows 32 even though an older
        // version is installed.
        if (task != null) {
            int status = task.getStatus();
            if (status == DownloadTask.STATUS_WAIT || status == DownloadTask.STATUS_DOWNLOADING) {
                return 16;
            } else if (status == DownloadTask.STATUS_PAUSED || status == DownloadTask.STATUS_FAILED) {
                return 32;
            } else if (status == DownloadTask.STATUS_SUCCESS && new File(task.getDownloadSavePath()).exists()) {
                return 64;
            }
        }
        // Gives 8 only for an installed, older game; H5 games never need an update, so they get 4.
        return isGameInstalled(app) && isGameNeedUpdate(app) ? 8 : 4;
    }

    /**
     * @return 1 已打开
     */
    public static int openGame(Context context, AppBean app) {
        if (app == null) {
            return 0;
        }
        Intent intent = null;
        if (app.appType == 1) {
            intent = context.getPackageManager().getLaunchIntentForPackage(app.gamePackageName);
        } else if (app.appType == 2 && isPluginGameInstalled(app.gamePackageName)) {
            intent = new Intent(context, PlatformActivity.class);
            intent.putExtra("appBean", app);
            intent.putExtra("gameName", app.gameName);
        } else if (app.appType == 3) {
            intent = new Intent(context, WebActivity.class);
            // For H5 games downloadUrl is the page to load.
            intent.putExtra("url", app.downloadUrl);
            intent.putExtra("title", app.gameName);
        }
        if (intent == null) {
            return 0;
        }
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // 打开过的游戏不再显示下载提示
        GameLibraryConfigManager.getInstance().removeKey(app.gamePackageName);
        Intent openIntent = new Intent("ACTION_OPEN_GAME");
        openIntent.putExtra("gamePackageName", app.gamePackageName);
        BroadcastManager.getInstance().sendLocalBroadcast(openIntent);
        return 1;
    }

    public static void downloadGame(Context context, AppBean app) {
        downloadGame(context, app, null, "");
    }

    /**
     * @param extra 调用方都传 null
     * @param from  下载来源，用于统计
     */
    public static void downloadGame(Context context, AppBean app, Object extra, String from) {
        if (app != null && checkNetwork()) {
            GameDownloadManager.getInstance().startDownload(app, from, false);
        }
    }

    public static void resumeGame(Context context, AppBean app) {
        if (app != null && checkNetwork()) {
            // Without a task a fresh download starts; otherwise resumeDownload acts only on paused
            // or failed tasks.
            if (GameDownloadManager.getInstance().getDownloadTask(app.gamePackageName) == null) {
                GameDownloadManager.getInstance().startDownload(app, "", false);
            } else {
                GameDownloadManager.getInstance().resumeDownload(app.gamePackageName);
            }
        }
    }

    public static void updateGame(Context context, AppBean app) {
        if (app != null && checkNetwork()) {
            // startDownload cancels and replaces any existing task, so an update always downloads
            // from scratch.
            GameDownloadManager.getInstance().startDownload(app, "", true);
        }
    }

    private static boolean checkNetwork() {
        // On no network the user sees a toast and the caller does nothing.
        if (!NetUtils.hasNetWork()) {
            ToastUtils.showToastNoRepeat("当前无网络，请检查网络设置");
            return false;
        }
        return true;
    }

    /**
     * 打开系统卸载界面
     */
    public static void unInstallGame(AppBean app) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + app.gamePackageName));
        // The application context is not an Activity, so NEW_TASK is required.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CtGlobalDataCenter.applicationContext.startActivity(intent);
    }

    /**
     * 后台删除插件游戏的安装记录和游戏包，在主线程回调并发出卸载广播
     */
    public static void uninstallPluginGameAsync(Context context, final AppBean app, final UninstallPluginGameListener listener) {
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The record is removed before the broadcast, so receivers already see the game as
                // not installed.
                savePluginGame(app.gamePackageName, 0);
                DownloadTask task = CtDownloadManager.getInstance().getDownloadTask(app.gamePackageName);
                if (task != null) {
                    CtDownloadManager.getInstance().cancel(task);
                }
                // The broadcast and the listener run on the main thread, and the listener always
                // gets true.
                ThreadManager.getInstance().getMainThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        GameBroadCastManager.getInstance().sendBroadcast(Intent.ACTION_PACKAGE_REMOVED, app.gamePackageName);
                        if (listener != null) {
                            listener.onCompleted(true);
                        }
                    }
                });
            }
        });
    }
}
