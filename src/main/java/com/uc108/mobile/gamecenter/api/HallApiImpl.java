/*
 * Hall-side implementation of HallApi. It opens hall screens from function codes or web links and
 * builds request headers and log fields from profile, account and channel data. It also queries
 * the room service, computes download progress and stores search history in the shared "hall_api"
 * preferences, which the other api implementations use too. The plugin-wrapper lifecycle hooks
 * only track the top activity, which setTopContext sets and onDestoryTcyPluginWrapper clears.
 * initTcyPluginWrapper keeps the login listener in a static field for other code in this package.
 */
package com.uc108.mobile.gamecenter.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.ct108.download.DownloadTask;
import com.ct108.plugin.callback.TcySDKListener;
import com.cymevo.m.cthttp.listener.BaseListener;
import com.cymevo.m.cthttp.response.BaseResponse;
import com.cymevo.m.hallhomemodule.request.HallModuleRequestManager;
import com.cymevo.m.hallhomemodule.ui.ChooseLocationActivity;
import com.cymevo.m.hallhomemodule.ui.MessageCenterActivity;
import com.cymevo.m.hallhomemodule.ui.PlayTogetherActivity;
import com.cymevo.m.hallhomemodule.ui.UIHelper;
import com.cymevo.m.hallhomemodule.ui.WebActivity;
import com.tencent.tinker.lib.util.TinkerServiceInternals;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.gamecenter.commonutils.utils.ChannelUtils;
import com.uc108.gamecenter.commonutils.utils.LogUtil;
import com.uc108.gamecenter.commonutils.utils.RequestUtils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.gamelibrary.bean.AllRoomInfo;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.api.hall.HallApi;
import com.uc108.mobile.api.profile.bean.UserDistrict;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.basecontent.dialog.HallAlertDialog;
import com.uc108.mobile.ctdatacenter.data.UserDataCenter;
import com.uc108.mobile.ctsharesdk.CtShareSDK;
import com.uc108.mobile.gamecenter.R;
import com.uc108.mobile.gamecenter.download.NetworkBroadcastReceiver;
import com.uc108.mobile.gamelibrary.download.GameDownloadManager;

import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class HallApiImpl implements HallApi {
    /**
     * Separator placed between stored search keywords; a keyword that contains it would be split
     * into two entries when the history is read back.
     */
    private static final String HISTORY_SPLIT = "!&!&";
    private static final String KEY_SEARCH_HISTORY = "search_keyword_history";
    /** initTcyPluginWrapper 传入的登录回调，AccountApi.login 使用 */
    static TcySDKListener tcySDKListener;
    private Activity topContext;

    /** 各接口实现共用的配置 */
    static SharedPreferences prefs() {
        // Looked up on every call rather than cached, so CtGlobalDataCenter.applicationContext
        // must already be set before any caller uses the preferences.
        return CtGlobalDataCenter.applicationContext.getSharedPreferences("hall_api", Context.MODE_PRIVATE);
    }

    @Override
    public String getIconUrl(String gameAbbreviation) {
        // Example: abbreviation "abc" gives the server url followed by "icons/abc.png"; the
        // abbreviation is appended without encoding.
        return RequestUtils.getServerUrl() + "icons/" + gameAbbreviation + ".png";
    }

    @Override
    public void dealWithFunctionCode(Activity activity, String menuCode) {
        // Codes are compared exactly. A null code falls through to the log branch, so unknown
        // codes never open a screen.
        if ("Fyxk".equals(menuCode)) { // 找游戏
            ApiManager.getGameAggregationApi().openAggregationSearch(activity, 1);
        } else if ("Fggxx".equals(menuCode)) { // 公告
            openMessageCenterActivity(activity);
        } else if ("Fyj".equals(menuCode)) { // 约局
            startActivity(activity, new Intent(activity, PlayTogetherActivity.class).putExtra("from", menuCode));
        } else {
            LogUtil.d("unknown function code " + menuCode);
        }
    }

    @Override
    public void showGiftWebActivity(Activity activity, String url, String title, String menuCode) {
        // Gift pages share the event web page; menuCode is not put into the intent.
        showEventWebActivity(activity, url, title, menuCode);
    }

    @Override
    public void showEventWebActivity(Context context, String url, String title, String menuCode) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(context, intent);
    }

    private void startActivity(Context context, Intent intent) {
        // Android refuses to start an activity from a non-Activity context unless
        // FLAG_ACTIVITY_NEW_TASK is set, so the flag is added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public boolean isNewGameLoadingActivity(Activity activity) {
        // 没有游戏加载界面
        return false;
    }

    @Override
    public boolean isWebbaseActivity(Activity activity) {
        return activity instanceof WebActivity;
    }

    @Override
    public void getRoomInfo(final GetRoomInfoListener listener, String tag, String extra) {
        // The user id goes into the query string and the request body is null. tag and extra are
        // not sent.
        HallModuleRequestManager.sendRequest("api/room/info?userId=" + UserDataCenter.getInstance().getUserID(), null, new BaseListener.Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response, BaseResponse baseResponse) {
                JSONObject data = response.optJSONObject("Data");
                // A missing Code defaults to -1, so a reply without it counts as a failure even
                // when Data is present.
                if (response.optInt("Code", -1) == 0 && data != null) {
                    AllRoomInfo info = new AllRoomInfo();
                    info.roomNo = data.optInt("RoomNo");
                    info.appId = data.optString("appId");
                    // Only roomNo and appId are filled in. The message is empty and the trailing
                    // int is always 0.
                    listener.onResult(true, "", info, 0);
                } else {
                    listener.onResult(false, response.optString("Message"), null, 0);
                }
            }

            @Override
            public void onError(int statusCode, Exception error, BaseResponse baseResponse) {
                // The exception message is preferred; without an exception the HTTP status code is
                // sent as text.
                listener.onError(error == null ? String.valueOf(statusCode) : error.getMessage());
            }
        });
    }

    @Override
    public HashMap<String, String> getRequestHeader() {
        HashMap<String, String> header = new HashMap<>();
        // Passing true lets a manually chosen city win over the located one; in that case the
        // district is empty.
        UserDistrict district = ApiManager.getProfileApi().getMyLocationForRequestHeader(true);
        try {
            // Names are URL-encoded as UTF-8 so non-ASCII city names can travel in a header. If
            // encoding throws, the location entries are skipped but UserId is still added.
            header.put("City", URLEncoder.encode(district.getCityName(), "UTF-8"));
            header.put("District", URLEncoder.encode(district.getDistrictName(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(e);
        }
        header.put("UserId", String.valueOf(UserDataCenter.getInstance().getUserID()));
        return header;
    }

    @Override
    public void showChooseLocationActivity(Context context) {
        startActivity(context, new Intent(context, ChooseLocationActivity.class));
    }

    @Override
    public boolean isInMainProcess(Context context) {
        return TinkerServiceInternals.isInMainProcess(context);
    }

    @Override
    public void initHallDownloadManager() {
        // The application context is used so the download manager does not hold on to an activity.
        GameDownloadManager.getInstance().init(CtGlobalDataCenter.applicationContext);
    }

    @Override
    public void initNetWorkInfo(Context context) {
        NetworkBroadcastReceiver.initNetWorkInfo(context);
    }

    @Override
    public void initShareSDk(Context context) {
        // The cast requires the application context to be an Application, which Android guarantees
        // for getApplicationContext of an app component.
        CtShareSDK.init((Application) context.getApplicationContext());
    }

    @Override
    public HashMap<String, Object> getLogsdkHashMap() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("appCode", ApiManager.getGameAggregationApi().getGameAggregationCode());
        map.put("channelId", ChannelUtils.getUmengChannel());
        map.put("userId", ApiManager.getAccountApi().getLastTcyUserId());
        return map;
    }

    @Override
    public void exit() {
        if (BaseActivity.mActivities != null) {
            // Iterating over a copy keeps the loop unaffected by any change that finish makes to
            // mActivities while the loop runs.
            for (Activity activity : new ArrayList<>(BaseActivity.mActivities)) {
                activity.finish();
            }
        }
        // The process is killed right after finish has been requested, so activities may not reach
        // onDestroy.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void initTcyPluginWrapper(Activity activity, TcySDKListener listener) {
        tcySDKListener = listener;
    }

    @Override
    public void setTopContext(Activity activity) {
        topContext = activity;
    }

    // 插件包装层在这里不做事，生命周期无需转发
    @Override
    public void onResumeTcyPluginWrapper(Activity activity) {
    }

    @Override
    public void onPauseTcyPluginWrapper(Activity activity) {
    }

    @Override
    public void onDestoryTcyPluginWrapper(Activity activity) {
        // Cleared only when the destroyed activity is the stored one; an older activity being
        // destroyed leaves a newer top context in place.
        if (topContext == activity) {
            topContext = null;
        }
    }

    @Override
    public void onStartTcyPluginWrapper(Activity activity) {
    }

    @Override
    public void onStopTcyPluginWrapper(Activity activity) {
    }

    @Override
    public void finishTcyPluginWrapper(Activity activity) {
    }

    @Override
    public void onRestartTcyPluginWrapper(Activity activity) {
    }

    @Override
    public void onNewintentTcyPluginWrapper(Activity activity, Intent intent) {
    }

    @Override
    public void onActivityResultTcyPluginWrapper(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public int getProgress(AppBean appBean, DownloadTask task) {
        // A null task yields 0 even when appBean is known.
        if (task == null) { // 没有下载任务
            return 0;
        }
        long total = task.getDownloadTotalSize();
        // When the task does not know its total size yet, the game size from the catalog entry is
        // used instead.
        if (total <= 0 && appBean != null) {
            total = appBean.gameSize;
        }
        if (total <= 0) {
            return 0;
        }
        // Multiplying before dividing keeps precision in long arithmetic, and min caps the value
        // at 100. Example: 30 of 120 units finished gives 30*100/120 = 25.
        return (int) Math.min(100, task.getDownloadFinishedSize() * 100 / total);
    }

    @Override
    public void showNeedCheckTcyAppUpdateByEngineDialog(Activity activity) {
        // The positive button has no listener, so it only closes the dialog.
        new HallAlertDialog.Builder(activity).setTitle(R.string.dialog_title_tips)
                .setDescription(R.string.need_update_hall_for_game)
                .setPositiveButton(R.string.confirm, null).create().show();
    }

    @Override
    public void installApk(String savePath, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The file is exposed through a file Uri, and the new-task flag is needed because the
        // application context starts the installer.
        intent.setDataAndType(Uri.fromFile(new File(savePath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CtGlobalDataCenter.applicationContext.startActivity(intent);
    }

    @Override
    public void showHallhomeActivity(Activity activity, String functionCode, boolean clearTop) {
        // The home screen is started first; the function code then opens its screen on top of it,
        // using the same activity.
        UIHelper.showHallHomeActivity(activity);
        dealWithFunctionCode(activity, functionCode);
    }

    @Override
    public void openMessageCenterActivity(Context context) {
        startActivity(context, new Intent(context, MessageCenterActivity.class));
    }

    @Override
    public void resetActivityBg(Context context) {
        // 首页数据已显示，去掉窗口背景
        if (context instanceof Activity) {
            ((Activity) context).getWindow().setBackgroundDrawable(null);
        }
    }

    @Override
    public void cleanSearchKeywordHistory() {
        // Removing the key makes getSearchKeywordHistory return the empty default again.
        prefs().edit().remove(KEY_SEARCH_HISTORY).apply();
    }

    @Override
    public String getSearchKeywordHistory() {
        return prefs().getString(KEY_SEARCH_HISTORY, "");
    }

    @Override
    public void addSearchKeywordHistory(String keyword) {
        List<String> history = new ArrayList<>();
        String old = getSearchKeywordHistory();
        if (!TextUtils.isEmpty(old)) {
            // An empty stored value is skipped because splitting "" would produce one empty
            // keyword.
            history.addAll(Arrays.asList(old.split(HISTORY_SPLIT)));
        }
        // Removing and then inserting at index 0 moves a repeated keyword to the front instead of
        // keeping a duplicate. Example: stored "a!&!&b" plus "b" becomes "b!&!&a". The list is not
        // trimmed, so it grows with every new keyword.
        history.remove(keyword);
        history.add(0, keyword);
        prefs().edit().putString(KEY_SEARCH_HISTORY, TextUtils.join(HISTORY_SPLIT, history)).apply();
    }
}
