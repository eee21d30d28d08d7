/*
 * Carries game download and package events over a local broadcast channel. Senders wrap an action
 * and package name, or a prepared intent, and hand it to BroadcastManager's local send. The
 * register methods build an intent filter and attach one of the two nested receivers through
 * BroadcastManager. GameDownloadBroadcastReceiver turns each action string into one
 * GameDownloadListener callback, while UpdateGameCenterBroadCastReceiver reacts only to the
 * game-center update action. A callback fires only when its action string appears both in the
 * filter and in the matching onReceive branch.
 */
package com.uc108.mobile.gamelibrary.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.ct108.download.CtDownloadManager;
import com.ct108.download.DownloadTask;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.basecontent.utils.EventUtil;
import com.uc108.mobile.broadcast.BroadcastManager;
import com.uc108.mobile.gamelibrary.download.listener.GameDownloadListener;

public class GameBroadCastManager {
    public static final String KEY_PACKAGENAME = "packagename";
    /**
     * Extra key under which the download receiver reads the DownloadTask parcel.
     */
    private static final String KEY_TASK = "task";

    /**
     * Holder class gives lazy singleton creation: the JVM builds the instance once, on the first
     * getInstance call.
     */
    private static class GameBroadCastManagerHolder {
        public static GameBroadCastManager instance = new GameBroadCastManager();
    }

    public static GameBroadCastManager getInstance() {
        return GameBroadCastManagerHolder.instance;
    }

    /**
     * Only the package name is attached, so a download receiver handling an intent built here
     * reads a null task.
     */
    public void sendBroadcast(String action, String packagename) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra(KEY_PACKAGENAME, packagename);
        BroadcastManager.getInstance().sendLocalBroadcast(intent);
    }

    /**
     * A null intent is dropped without sending anything.
     */
    public void sendBroadcast(Intent intent) {
        if (intent != null) {
            BroadcastManager.getInstance().sendLocalBroadcast(intent);
        }
    }

    /**
     * 广播接收下载的变化
     */
    public static class GameDownloadBroadcastReceiver extends BroadcastReceiver {
        private GameDownloadListener mGameDownloadListener;

        public GameDownloadBroadcastReceiver(GameDownloadListener gameDownloadListener) {
            mGameDownloadListener = gameDownloadListener;
        }

        /**
         * Only tasks with a non-empty source are counted; for example, a source of "list" logs the
         * event "list&download_successed". Clearing the source and saving the task means a later
         * success broadcast for the same task is not counted again.
         */
        private void dealDownloadSuccessTask(DownloadTask task) {
            if (!TextUtils.isEmpty(task.getFrom())) {
                //记录下载统计
                String step = "&download_successed";
                String downloadEvent = task.getFrom() + step;
                EventUtil.onEvent(downloadEvent);
                task.setFrom("");
                CtDownloadManager.getInstance().saveDownloadTask(task);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String tag = intent.getAction();
            // Set to true when a removal is part of an upgrade, which lets the removal branch
            // below skip the uninstall callback.
            boolean isReplace = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            // Read from the extra rather than the intent data; a leading "package:" is stripped
            // before the listener sees it, so "package:com.example.game" becomes
            // "com.example.game".
            String packagename = intent.getStringExtra(KEY_PACKAGENAME);
            DownloadTask task = intent.getParcelableExtra(KEY_TASK);
            if (tag.equals("ON_NEW_DOWNLOAD")) {
                mGameDownloadListener.onNewDownload(task);
            } else if (tag.equals("ON_DOWNLOAD_START")) {
                mGameDownloadListener.onDownloadStart(task);
            } else if (tag.equals("ON_DOWNLOAD_CANCELED")) {
                mGameDownloadListener.onDownloadCanceled(task);
            } else if (tag.equals("ON_DOWNLOAD_UPDATED")) {
                mGameDownloadListener.onDownloadUpdated(task);
            } else if (tag.equals("ON_DOWNLOAD_SUCCESS")) {
                // Statistics run first, so the listener receives the task with its source already
                // cleared and saved.
                dealDownloadSuccessTask(task);
                mGameDownloadListener.onDownloadSuccessed(task);
            } else if (tag.equals("ON_DOWNLOAD_RESUMED")) {
                mGameDownloadListener.onDownloadResumed(task);
            } else if (tag.equals("ON_DOWNLOAD_PAUSED")) {
                mGameDownloadListener.onDownloadPaused(task);
            } else if (tag.equals("ON_DOWNLOAD_FAILED")) {
                mGameDownloadListener.onDownloadFailed(task);
            } else if (tag.equals(Intent.ACTION_PACKAGE_ADDED) || tag.equals(Intent.ACTION_PACKAGE_REPLACED)) {
                mGameDownloadListener.onApkInstall(packagename.replace("package:", ""));
            } else if (tag.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                // An upgrade removes and then re-adds the package, so only a plain removal is
                // reported as an uninstall.
                if (!isReplace) {
                    mGameDownloadListener.onApkUnInstall(packagename.replace("package:", ""));
                }
            } else if (tag.equals("ON_IGNORE_UPDATE")) {
                // The AppBean is expected as a serializable extra under "appBean", and only for
                // this action.
                AppBean appBean = (AppBean) intent.getSerializableExtra("appBean");
                mGameDownloadListener.onIngoreUpdate(appBean);
            } else if (tag.equals("GAME_CENTER_UPDATE")) {
                mGameDownloadListener.onGameCenterUpdate();
            }
        }
    }

    /**
     * 注册游戏下载监听
     *
     * @param contextObject
     * @param gameDownloadBroadcastReceiver
     */
    public void registerDownloadBroadcastReceiver(Object contextObject, GameDownloadBroadcastReceiver gameDownloadBroadcastReceiver) {
        // Mirrors the actions tested in GameDownloadBroadcastReceiver.onReceive; an action left
        // out here never reaches that receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ON_NEW_DOWNLOAD");
        intentFilter.addAction("ON_DOWNLOAD_START");
        intentFilter.addAction("ON_DOWNLOAD_UPDATED");
        intentFilter.addAction("ON_DOWNLOAD_SUCCESS");
        intentFilter.addAction("ON_DOWNLOAD_RESUMED");
        intentFilter.addAction("ON_DOWNLOAD_PAUSED");
        intentFilter.addAction("ON_DOWNLOAD_FAILED");
        intentFilter.addAction("ON_DOWNLOAD_CANCELED");
        intentFilter.addAction("ON_IGNORE_UPDATE");
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction("GAME_CENTER_UPDATE");
        BroadcastManager.getInstance().registerLocalReceiver(contextObject, gameDownloadBroadcastReceiver, intentFilter);
    }

    /**
     * 广播接收游戏中心的数据变化
     */
    public static class UpdateGameCenterBroadCastReceiver extends BroadcastReceiver {
        private UpdateGameCenterListener updateGameCenterListener;

        public UpdateGameCenterBroadCastReceiver(UpdateGameCenterListener updateGameCenterListener) {
            this.updateGameCenterListener = updateGameCenterListener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The download receiver also handles this same action, so both receiver types can
            // react to one broadcast.
            if (intent.getAction().equals("GAME_CENTER_UPDATE")) {
                updateGameCenterListener.onUpdateGameCenter();
            }
        }
    }

    /**
     * Callback that UpdateGameCenterBroadCastReceiver invokes when the game-center data changes.
     */
    public interface UpdateGameCenterListener {
        void onUpdateGameCenter();
    }

    /**
     * 注册广播接收游戏中心的数据变化
     *
     * @param contextObject
     * @param updateGameCenterBroadcastReceiver
     */
    public void registerUpdateGameCenterBroadcastReceiver(Object contextObject, UpdateGameCenterBroadCastReceiver updateGameCenterBroadcastReceiver) {
        IntentFilter intentFilter = new IntentFilter();
        // The filter holds a single action, matching the one branch in
        // UpdateGameCenterBroadCastReceiver.onReceive.
        intentFilter.addAction("GAME_CENTER_UPDATE");
        BroadcastManager.getInstance().registerLocalReceiver(contextObject, updateGameCenterBroadcastReceiver, intentFilter);
    }
}
