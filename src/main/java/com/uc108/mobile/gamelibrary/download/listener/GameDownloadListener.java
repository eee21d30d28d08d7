/*
 * Declares one callback per download lifecycle step, one each for package install and removal, and
 * callbacks for an ignored update and a catalogue refresh. Download callbacks receive the
 * DownloadTask, install callbacks only the package name, and a catalogue refresh carries no data.
 */
package com.uc108.mobile.gamelibrary.download.listener;

import com.ct108.download.DownloadTask;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;

/**
 * 游戏下载、安装和游戏中心更新的监听，由 GameBroadCastManager.GameDownloadBroadcastReceiver 分发
 */
public interface GameDownloadListener {
    void onNewDownload(DownloadTask task);

    void onDownloadStart(DownloadTask task);

    void onDownloadUpdated(DownloadTask task);

    void onDownloadSuccessed(DownloadTask task);

    void onDownloadRetry(DownloadTask task);

    void onDownloadResumed(DownloadTask task);

    void onDownloadPaused(DownloadTask task);

    void onDownloadFailed(DownloadTask task);

    void onDownloadCanceled(DownloadTask task);

    void onApkInstall(String packageName);

    void onApkUnInstall(String packageName);

    void onIngoreUpdate(AppBean appBean);

    void onGameCenterUpdate();
}
