/*
 * Declares the hall module's services for other modules: web and function-code screens, room
 * lookup, request headers, process and SDK set-up, download progress and install, search history
 * and exit. Much of the list hands an Activity's lifecycle to the TcyPluginWrapper: one method per
 * callback, from start to activity result, plus init, finish and setTopContext, each taking the
 * Activity concerned.
 */
package com.uc108.mobile.api.hall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ct108.download.DownloadTask;
import com.ct108.plugin.callback.TcySDKListener;
import com.uc108.mobile.api.gamelibrary.bean.AllRoomInfo;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;

import java.util.HashMap;

public interface HallApi {

    String getIconUrl(String gameAbbreviation);

    void dealWithFunctionCode(Activity activity, String menuCode);

    void showGiftWebActivity(Activity activity, String url, String title, String menuCode);

    void showEventWebActivity(Context context, String url, String title, String menuCode);

    boolean isNewGameLoadingActivity(Activity activity);

    boolean isWebbaseActivity(Activity activity);

    /**
     * Returns nothing; the answer comes through listener's onResult or onError.
     */
    void getRoomInfo(GetRoomInfoListener listener, String tag, String extra);

    HashMap<String, String> getRequestHeader();

    void showChooseLocationActivity(Context context);

    boolean isInMainProcess(Context context);

    void initHallDownloadManager();

    void initNetWorkInfo(Context context);

    void initShareSDk(Context context);

    HashMap<String, Object> getLogsdkHashMap();

    void exit();

    void initTcyPluginWrapper(Activity activity, TcySDKListener listener);

    void setTopContext(Activity activity);

    void onResumeTcyPluginWrapper(Activity activity);

    void onPauseTcyPluginWrapper(Activity activity);

    void onDestoryTcyPluginWrapper(Activity activity);

    void onStartTcyPluginWrapper(Activity activity);

    void onStopTcyPluginWrapper(Activity activity);

    void finishTcyPluginWrapper(Activity activity);

    void onRestartTcyPluginWrapper(Activity activity);

    void onNewintentTcyPluginWrapper(Activity activity, Intent intent);

    /**
     * Takes the same three values as Activity.onActivityResult, passed on together with the
     * activity.
     */
    void onActivityResultTcyPluginWrapper(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * @return 下载进度 0-100
     */
    int getProgress(AppBean appBean, DownloadTask task);

    void showNeedCheckTcyAppUpdateByEngineDialog(Activity activity);

    /**
     * Takes the path of the saved file together with the package name it installs as.
     */
    void installApk(String savePath, String packageName);

    void showHallhomeActivity(Activity activity, String functionCode, boolean clearTop);

    void openMessageCenterActivity(Context context);

    void resetActivityBg(Context context);

    void cleanSearchKeywordHistory();

    /**
     * @return 搜索记录，新的在前，以"!&!&"分隔
     */
    String getSearchKeywordHistory();

    /**
     * Adds to the history that getSearchKeywordHistory returns and cleanSearchKeywordHistory
     * empties.
     */
    void addSearchKeywordHistory(String keyword);

    /**
     * Two outcomes: onResult carries a success flag, a message, the AllRoomInfo and a socket type,
     * while onError carries only a message.
     */
    interface GetRoomInfoListener {
        void onResult(boolean isSuccess, String msg, AllRoomInfo data, int socketType);

        void onError(String msg);
    }
}
