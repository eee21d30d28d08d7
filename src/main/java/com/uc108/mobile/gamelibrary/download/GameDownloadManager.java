/*
 * Wraps CtDownloadManager with one task per package name, turning each download callback and each
 * start, pause, resume or cancel into a local broadcast that carries the task. init must run
 * first: it stores the application context that getDownloadDir needs and registers a receiver.
 * That receiver marks a finished task installed when the system reports the package added or
 * replaced, then re-sends the system event locally. Plugin games (appType 2) are recorded as
 * installed in onSuccess, because they need no system install.
 */
package com.uc108.mobile.gamelibrary.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.ct108.download.CtDownloadManager;
import com.ct108.download.DownloadTask;
import com.uc108.gamecenter.commonutils.utils.LogUtil;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.broadcast.BroadcastManager;
import com.uc108.mobile.gamelibrary.broadcast.GameBroadCastManager;
import com.uc108.mobile.gamelibrary.cache.GameCacheManager;
import com.uc108.mobile.gamelibrary.sp.GameLibraryConfigManager;
import com.uc108.mobile.gamelibrary.util.GameUtils;

import java.io.File;

/**
 * 游戏下载：通过 CtDownloadManager 下载游戏包，并以本地广播（extra "task"）通知下载状态
 */
public class GameDownloadManager {
    /**
     * Extra key under which every broadcast from send carries the DownloadTask.
     */
    private static final String KEY_TASK = "task";

    private static GameDownloadManager instance = new GameDownloadManager();

    /**
     * Application context set once by init and read by getDownloadDir, so startDownload needs init
     * to have run.
     */
    private Context context;

    public static GameDownloadManager getInstance() {
        return instance;
    }

    /**
     * 读出保存的任务，并把系统的安装、替换、卸载广播转发为本地广播
     */
    public void init(Context context) {
        // Makes init idempotent: a second call registers neither the listener nor the receiver
        // again, so broadcasts are never sent twice.
        if (this.context != null) {
            return;
        }
        this.context = context.getApplicationContext();
        CtDownloadManager.getInstance().init(this.context, new CtDownloadManager.DownloadListener() {
            @Override
            public void onStart(DownloadTask task) {
                send("ON_DOWNLOAD_START", task);
            }

            @Override
            public void onProgress(DownloadTask task) {
                send("ON_DOWNLOAD_UPDATED", task);
            }

            @Override
            public void onSuccess(DownloadTask task) {
                // 插件游戏下载完即可运行
                AppBean app = GameCacheManager.getInstance().getAppCache(task.getId());
                if (app != null && app.appType == 2) {
                    // Math.max keeps the recorded version positive, because savePluginGame removes
                    // the record for 0 or less and isPluginGameInstalled needs more than 0. For
                    // example, gameVersionCode 0 is stored as 1.
                    GameUtils.savePluginGame(app.gamePackageName, Math.max(1, app.gameVersionCode));
                    // Same hint flag the receiver sets after an apk install; openGame removes it.
                    GameLibraryConfigManager.getInstance().setIntValue(app.gamePackageName, 1);
                }
                send("ON_DOWNLOAD_SUCCESS", task);
            }

            @Override
            public void onFailed(DownloadTask task) {
                send("ON_DOWNLOAD_FAILED", task);
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // For data "package:com.x" the scheme-specific part is "com.x".
                String packageName = intent.getData().getSchemeSpecificPart();
                DownloadTask task = getDownloadTask(packageName);
                // Only a successfully downloaded task becomes installed, and a removal leaves the
                // status alone.
                if (task != null && task.getStatus() == DownloadTask.STATUS_SUCCESS && !Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                    task.setStatus(DownloadTask.STATUS_INSTALLED);
                    CtDownloadManager.getInstance().saveDownloadTask(task);
                    // 下载提示：大厅下载的游戏，打开前一直显示
                    GameLibraryConfigManager.getInstance().setIntValue(packageName, 1);
                }
                // Every package event is forwarded, including those for apps this manager never
                // downloaded.
                Intent local = new Intent(intent.getAction());
                local.putExtra(GameBroadCastManager.KEY_PACKAGENAME, packageName);
                // EXTRA_REPLACING is copied so receivers can tell the remove/add pair of an update
                // from a real uninstall; it defaults to false.
                local.putExtra(Intent.EXTRA_REPLACING, intent.getBooleanExtra(Intent.EXTRA_REPLACING, false));
                GameBroadCastManager.getInstance().sendBroadcast(local);
            }
        };
        BroadcastManager.getInstance().registerGlobalReceiver(receiver, filter);
    }

    public DownloadTask getDownloadTask(String packageName) {
        return CtDownloadManager.getInstance().getDownloadTask(packageName);
    }

    /**
     * 新建任务开始下载，同一游戏的旧任务和文件先删除
     */
    public void startDownload(AppBean app, String from, boolean isUpdate) {
        LogUtil.d("startDownload " + app.gamePackageName + " update=" + isUpdate);
        // Cancelling the old task first keeps at most one task per package.
        DownloadTask old = getDownloadTask(app.gamePackageName);
        if (old != null) {
            CtDownloadManager.getInstance().cancel(old);
        }
        File file = new File(getDownloadDir(), app.gamePackageName + ".apk");
        // Clears any leftover apk; the result is ignored, so a missing file is fine.
        file.delete();
        DownloadTask task = new DownloadTask(app.gamePackageName, app.downloadUrl, file.getAbsolutePath(), app.gameSize, from);
        // The task is saved and ON_NEW_DOWNLOAD is sent before start, so listeners know the task
        // before ON_DOWNLOAD_START arrives.
        CtDownloadManager.getInstance().saveDownloadTask(task);
        send("ON_NEW_DOWNLOAD", task);
        CtDownloadManager.getInstance().start(task);
    }

    public void pauseDownload(String packageName) {
        DownloadTask task = getDownloadTask(packageName);
        // Other states are left alone and produce no broadcast.
        if (task != null && (task.getStatus() == DownloadTask.STATUS_WAIT || task.getStatus() == DownloadTask.STATUS_DOWNLOADING)) {
            CtDownloadManager.getInstance().pause(task);
            send("ON_DOWNLOAD_PAUSED", task);
        }
    }

    public void resumeDownload(String packageName) {
        DownloadTask task = getDownloadTask(packageName);
        // A failed task restarts the same way as a paused one.
        if (task != null && (task.getStatus() == DownloadTask.STATUS_PAUSED || task.getStatus() == DownloadTask.STATUS_FAILED)) {
            CtDownloadManager.getInstance().start(task);
            send("ON_DOWNLOAD_RESUMED", task);
        }
    }

    public void cancelDownload(String packageName) {
        DownloadTask task = getDownloadTask(packageName);
        if (task != null) {
            // Cancels in any state, including a finished download.
            CtDownloadManager.getInstance().cancel(task);
            send("ON_DOWNLOAD_CANCELED", task);
        }
    }

    private void send(String action, DownloadTask task) {
        Intent intent = new Intent(action);
        intent.putExtra(KEY_TASK, task);
        GameBroadCastManager.getInstance().sendBroadcast(intent);
    }

    /**
     * 与闪屏检查存储时创建的下载目录相同
     */
    private File getDownloadDir() {
        // With external storage mounted this gives <external>/<package>/Download; otherwise
        // <data>/data/<package>/<package>/Download.
        String packageName = context.getPackageName();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return new File(Environment.getExternalStorageDirectory(), packageName + File.separator + Environment.DIRECTORY_DOWNLOADS);
        }
        return new File(Environment.getDataDirectory(), "data" + File.separator + packageName + File.separator + packageName + File.separator + Environment.DIRECTORY_DOWNLOADS);
    }
}
