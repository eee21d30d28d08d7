/*
 * Runs the app's one-time SDK set-up and then the splash-screen login flow for a given activity.
 * initAndLogin guards set-up with two static flags, so it runs once per process. It then records
 * start events and starts loading built-in games. When that loading completes, a main-thread task
 * fetches the game list, checks the download directory and calls schedule. schedule chooses
 * between plugin login, auto-login with the last saved account, weixin login or the first-login
 * screen. Outcomes leave as TAG_LOGIN_AGGREGATION broadcasts carrying LOGIN_RESULT and
 * LOGIN_TOAST_TEXT, or as an opened activity with the splash activity finished.
 */
package com.cymevo.m.hallhomemodule.logic;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.ct108.plugin.callback.TcySDKListener;
import com.ct108.sdk.identity.listener.OnLoginCompletedListener;
import com.cymevo.m.ctthread.TaskBase;
import com.cymevo.m.ctthread.ThreadManager;
import com.cymevo.m.hallhomemodule.R;
import com.cymevo.m.hallhomemodule.sp.HomeConfigManager;
import com.cymevo.m.hallhomemodule.ui.SplashActivity;
import com.cymevo.m.hallhomemodule.ui.UIHelper;
import com.cymevo.m.hallhomemodule.util.CommonUtils;
import com.tencent.smtt.sdk.QbSdk;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.gamecenter.commonutils.utils.ChannelUtils;
import com.uc108.gamecenter.commonutils.utils.LogUtil;
import com.uc108.gamecenter.commonutils.utils.NetUtils;
import com.uc108.gamecenter.commonutils.utils.PackageUtilsInCommon;
import com.uc108.gamecenter.commonutils.utils.RequestUtils;
import com.uc108.gamecenter.commonutils.utils.ToastUtils;
import com.uc108.httpdnsmodule.AliHttpDNSUtils;
import com.uc108.mobile.api.account.AccountApi;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.hallhome.bean.AggregationType;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.basecontent.GlobalApplication;
import com.uc108.mobile.basecontent.dialog.HallAlertDialog;
import com.uc108.mobile.basecontent.module.ModuleManager;
import com.uc108.mobile.basecontent.utils.EventUtil;
import com.uc108.mobile.broadcast.BroadcastManager;
import com.uc108.mobile.channelsdk.CtChannelInfoSDK;
import com.uc108.mobile.ctdatacenter.data.UserDataCenter;
import com.uc108.mobile.ctstatistics.CtStatistics;
import com.uc108.mobile.ctstatistics.services.AppTimeService;
import com.uc108.mobile.debugcompilemodule.CtBugtags;
import com.uc108.mobile.gamelibrary.cache.GameCacheManager;
import com.uc108.mobile.gamelibrary.request.GameRequestManager;
import com.uc108.mobile.gamelibrary.sp.GameLibraryConfigManager;
import com.uc108.mobile.gamelibrary.util.GameUtils;
import com.uc108.mobile.gamelibrary.util.HallBuildinGameManager;
import com.uc108.mobile.tcy.userlibrary.UserApi;
import com.uc108.mobile.tcy.userlibrary.UserInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSDKInitBase {
    /**
     * Set true by the first successful auto-login callback of this instance, so that callback's
     * success broadcast goes out at most once; nothing here resets it.
     */
    boolean flag;
    /**
     * The -1 initializer is always replaced by the constructor value, which is passed unchanged to
     * openFirstLoginActivity.
     */
    private int deliverSt = -1;
    public static final String LOGIN_RESULT = "login_result";
    public static final String LOGIN_TOAST_TEXT = "login_toast_text";
    /**
     * Static, so it is shared by every instance for the life of the process; once true, later
     * initAndLogin calls skip straight to the login part.
     */
    public static boolean isInitSdkFinish = false;
    /**
     * Set before and cleared after the set-up block within the same call; set-up runs only while
     * both this and isInitSdkFinish are false.
     */
    public static boolean isInitializingSdk = false;

    public AppSDKInitBase(int deliverst) {
        deliverSt = deliverst;
    }

    /**
     * Returns early on a null activity, when XYYLogic asks to stop, or on the 7.1.2 check;
     * otherwise the login part continues asynchronously once built-in games finish loading, so
     * this method returns before any login takes place.
     */
    public void initAndLogin(final Activity activity) {
        LogUtil.d("cdhinitAndLogin start");
        if (activity == null) {
            return;
        }

        if (!isInitSdkFinish && !isInitializingSdk) {
            isInitializingSdk = true;
            // The app bean cache loads on the single-thread executor.
            TaskBase initAppBeanCacheTask = new TaskBase() {
                @Override
                public void run() {
                    GameCacheManager.getInstance().initAppBeanCache();
                }
            };
            // Queued rather than run inline, so the cache may still be loading while the rest of
            // the set-up continues on the calling thread.
            ThreadManager.getInstance().addTaskToSingleThreadExecutor(initAppBeanCacheTask);

            // The debug argument is the inverse of RequestUtils.IS_RELEASE, so a release build
            // passes false.
            CtChannelInfoSDK.getInstance().init(!RequestUtils.IS_RELEASE);
            initCtStatistics(activity);

            // Other processes skip AppTimeService; the remaining set-up steps run regardless of
            // process.
            if (ApiManager.getHallApi().isInMainProcess(CtGlobalDataCenter.applicationContext)) {
                AppTimeService.getInstance().init();
            }

            ApiManager.getGameApi().initCommSo();
            ApiManager.getHallApi().initHallDownloadManager();
            ApiManager.getHallApi().initNetWorkInfo(CtGlobalDataCenter.applicationContext);
            ApiManager.getHallApi().initShareSDk(CtGlobalDataCenter.applicationContext);
            ModuleManager.getInstance().onApplicationCreate();

            CtBugtags.init(CtBugtags.BUGTAGS_VERSION, PackageUtilsInCommon.getVersionCode(), activity.getApplication());
            AliHttpDNSUtils.init(CtGlobalDataCenter.applicationContext);

            HashMap<String, Object> map = new HashMap<>();
            map.put("use_speedy_classloader", true);
            QbSdk.initTbsSettings(map);
            // Both callbacks only log and nothing waits on them, so the flags below are set before
            // the core may have reported finishing.
            QbSdk.initX5Environment(activity.getApplicationContext(), new QbSdk.PreInitCallback() {
                @Override
                public void onCoreInitFinished() {

                    LogUtil.d("cdh onCoreInitFinished");
                }

                @Override
                public void onViewInitFinished(boolean b) {
                    LogUtil.d("cdh onViewInitFinished  " + b);
                }
            });
            isInitializingSdk = false;
            isInitSdkFinish = true;
        }

        // A true result ends the flow here: set-up has run, but no start events, built-in game
        // loading or login follow.
        boolean needReturn = new XYYLogic().dealXiaoyaoyouLogic(activity);
        if (needReturn) {
            return;
        }

        // All four conditions must hold; a true isDoRestart lets a restart proceed normally even
        // on 7.1.2.
        if (SplashActivity.openAppFunction == null && BaseActivity.mActivities.size() > 0 && (Build.VERSION.RELEASE.equals("7.1.2")) && !GlobalApplication.isDoRestart) {
            //7.1.2 系统上已有页面且非重启时，直接结束闪屏
            activity.finish();
            return;
        }
        // Cleared right after the check, so the restart exemption applies to one pass only.
        GlobalApplication.isDoRestart = false;


        // Needs both a stored last_version of 0 and the default-true is_first_start_app flag;
        // clearing the flag afterwards makes first_start_app fire at most once while the stored
        // preferences last.
        if (HomeConfigManager.getInstance().getIntValue("last_version", 0) == 0 && GameLibraryConfigManager.getInstance().getBooleanValue("is_first_start_app", true)) {
            Map<String, String> map = new HashMap<>();
            map.put("step1", "start_app");
            EventUtil.onEventCustom("first_start_app", map);
            GameLibraryConfigManager.getInstance().setBooleanValue("is_first_start_app", false);
        }

        GlobalApplication.setIsDestroyed(false);
        initStartTimes(activity);

        //统计相关
        EventUtil.logSdkStartLog();
        uploadNetStaus();

        GameUtils.setPluginGameState(0);
        // The follow-up is posted to the main-thread handler, because schedule may show dialogs
        // and start activities, which Android requires on the main thread.
        HallBuildinGameManager.getInstance().initBuildinGame(CtGlobalDataCenter.applicationContext, new HallBuildinGameManager.OnCompletedListener() {
            @Override
            public void onCompleted() {
                ThreadManager.getInstance().getMainThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        GameCacheManager.getInstance().initInstallPluginGame();
                        initGameCenterData(); //获取全部游戏
                        // schedule runs here only when the download directory exists or could be
                        // created; on failure the storage dialog's resume button calls it instead.
                        if (checkStorageState(activity)) {
                            schedule(activity);
                        }
                    }
                });
            }
        });

        // Runs only while the stored home type is 0. For example, a meta value of "2" stores 2 and
        // later starts skip this; an empty meta value stores 0, so the read repeats on the next
        // start.
        if (HomeConfigManager.getInstance().getIntValue("KEY_HOMETYPE", 0) == 0) {
            HomeConfigManager.getInstance().setIntValue("KEY_HOMETYPE", !TextUtils.isEmpty(CommonUtils.readHomeTypeFromApkMetaInfo(CtGlobalDataCenter.applicationContext)) ? Integer.parseInt(CommonUtils.readHomeTypeFromApkMetaInfo(CtGlobalDataCenter.applicationContext)) : 0);
        }
        LogUtil.d("cdhinitAndLogin end");
    }


    /**
     * Builds one config map per statistics backend, keyed by CtStatistics constants, and passes
     * them together in a single init call.
     */
    private void initCtStatistics(final Activity activity) {
        LogUtil.d("cdh initCtStatistics before");

        final HashMap<String, HashMap> statisticsMap = new HashMap<String, HashMap>();
        //log sdk init config
        statisticsMap.put(CtStatistics.LOGSDK, getLogsdkHashMap(activity));
        //if you use umeng elsewhere,please config it.
        statisticsMap.put(CtStatistics.UMENG, getUmengsdkHashMap());

        CtStatistics.init(CtGlobalDataCenter.applicationContext, statisticsMap);

        LogUtil.d("cdh initCtStatistics after");

    }

    private HashMap<String, String> getUmengsdkHashMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        // Key and channel both come from ChannelUtils, so they follow the build's channel
        // configuration.
        map.put("appkey", ChannelUtils.getUmengKey(CtGlobalDataCenter.applicationContext));
        map.put("channelId", ChannelUtils.getUmengChannel());
        return map;
    }

    private HashMap<String, Object> getLogsdkHashMap(Activity activity) {
        // The config map itself comes from the hall API.
        return ApiManager.getHallApi().getLogsdkHashMap();
    }

    /**
     * KEY_START_APP_TIMES works as a three-state marker: 0 on the first start, 1 after it, and -1
     * from the second start on. The first run reads 0, writes 1 and sends the first-start events;
     * the second reads 1 and writes -1; later runs match neither branch.
     */
    private void initStartTimes(Activity activity) {
        if (activity == null) {
            return;
        }

        int startTimes = GameLibraryConfigManager.getInstance().getIntValue("KEY_START_APP_TIMES");
        if (startTimes == 0) {  //首次启动应用
            GameLibraryConfigManager.getInstance().setIntValue("KEY_START_APP_TIMES", 1);
            EventUtil.onEvent("start_app_first");

            HashMap<String, String> eventMap = new HashMap<String, String>();
            eventMap.put("userId", String.valueOf(ApiManager.getAccountApi().getLastTcyUserId()));
            EventUtil.onEventCustom("login_app_first", eventMap);
        } else if (startTimes == 1) {
            GameLibraryConfigManager.getInstance().setIntValue("KEY_START_APP_TIMES", -1);
        }


        // start_app and login_app fire on every call, including the first start.
        EventUtil.onEvent("start_app"); // 记录启动当前app次数
        LogUtil.d("cdhgetlasttcy before");
        HashMap<String, String> eventMap = new HashMap<String, String>();
        eventMap.put("userId", String.valueOf(ApiManager.getAccountApi().getLastTcyUserId()));
        LogUtil.d("cdhgetlasttcy after");
        EventUtil.onEventCustom("login_app", eventMap);


        // A non-empty package extra counts as a start from a game and a missing or empty one as a
        // start not from a game; a null intent sends neither event.
        if (activity.getIntent() != null) {
            String packageName = activity.getIntent().getStringExtra("package");
            if (TextUtils.isEmpty(packageName)) {
                EventUtil.onEvent("start_app_not_from_game"); // 非游戏启动
            } else {
                EventUtil.onEvent("start_app_from_game"); // 通过游戏启动
            }
        }
    }


    /**
     * 统计有网 无网状态
     */
    private void uploadNetStaus() {
        // One of the two events is sent on each call, depending on connectivity at this moment.
        if (NetUtils.hasNetWork()) {
            EventUtil.onEvent("event_login_have_net");
        } else {
            EventUtil.onEvent("event_login_nothave_net");
        }
    }

    /**
     * 获取游戏信息
     */
    private void initGameCenterData() {
        GameRequestManager.getInstance().getListAllGame(false, false);
    }


    /**
     * Uses a path under external storage when it is mounted, otherwise one under the data
     * directory. External gives root/package/Download; the fallback gives
     * data-dir/data/package/package/Download. Success means the directory exists or mkdirs created
     * it.
     */
    private boolean checkStorageState(final Activity activity) {
        boolean isSuccess = true;
        String downloadPath;
        File file;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            downloadPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + CtGlobalDataCenter.applicationContext.getPackageName() + File.separator + Environment.DIRECTORY_DOWNLOADS;
        } else {
            downloadPath = Environment.getDataDirectory().getAbsolutePath() + File.separator + "data"
                    + File.separator + CtGlobalDataCenter.applicationContext.getPackageName() + File.separator + CtGlobalDataCenter.applicationContext.getPackageName() + File.separator + Environment.DIRECTORY_DOWNLOADS;
        }
        file = new File(downloadPath);
        // isDirectory comes first, so mkdirs runs only when the directory is absent; a path that
        // exists as a plain file fails both checks.
        if (!file.isDirectory() && !file.mkdirs()) {
            isSuccess = false;
        }

        // On failure the caller gets false and does not schedule; the dialog's resume button calls
        // schedule anyway, and its exit button leaves through the hall API.
        if (!isSuccess && activity != null) {
            HallAlertDialog.Builder builder = new HallAlertDialog.Builder(activity);
            builder.setTitle(R.string.storeage_error);
            builder.setPositiveButton(R.string.resume, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    schedule(activity);
                }
            });
            builder.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ApiManager.getHallApi().exit();
                }
            });
            builder.show();
        }
        return isSuccess;
    }



    /**
     * Channel aggregation goes to plugin login. Otherwise, with saved users, a set logout flag
     * broadcasts result 2 and a clear one starts auto-login. With no saved users, an open request
     * of uritype 2 goes to weixin login; anything else opens the first-login screen and finishes
     * this activity.
     */
    private void schedule(Activity activity) {
        if (activity == null) {
            return;
        }
        if (ApiManager.getGameAggregationApi().getAggregationType() == AggregationType.CHANNEL_AGGREGATION) {
            pluginLogin(activity);
        } else {
            HomeConfigManager.getInstance().setBooleanValue("isFirst_start_gameaggregation", false); //标记为非首次启动
            ArrayList<UserInfo> userInfos = UserApi.getUserInfos();
            if (userInfos != null && !userInfos.isEmpty()) {

                if (ApiManager.getAccountApi().getLoginOutFlag()) {
                    sendBroadCast(2, "");
                } else {
                    autoLogin(activity);
                }
            } else {
                //对于没有用户信息的，又指定微信登录
                if (SplashActivity.openAppFunction != null && SplashActivity.openAppFunction.uritype == 2) {
                    weixinLogin(activity);
                } else {
                    ApiManager.getAccountApi().openFirstLoginActivity(activity, deliverSt);
                    activity.finish();
                }

            }
        }
    }

    /**
     * The splash activity is finished on both paths; on the supported path this happens only
     * inside the login callback.
     */
    private void weixinLogin(final Activity activity) {
        boolean isThirdLoginWaySupported = ApiManager.getAccountApi().isThirdLoginWaySupported(activity, 11);

        if (isThirdLoginWaySupported) {
            ApiManager.getAccountApi().weixinlogin(activity, new OnLoginCompletedListener() {
                @Override
                public void onLoginCompleted(int respcode, String errMsg, HashMap<String, Object> loginInfo) {
                    // respcode 0 is success and -4 is the cancel case; any other code sends the
                    // failure event and toast.
                    if (respcode == 0) {

                        final Date d = new Date();
                        // Stores today's date as eight digits, year then month then day, under the
                        // current user id.
                        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");

                        //登录成功,记录当天微信授权登录的日期
                        ApiManager.getAccountApi().setWeixinAuthorTime("" + UserDataCenter.getInstance().getUserID(), sf.format(d));
                        if (ApiManager.getAccountApi().isNewUser()) {
                            UIHelper.showHallHomeActivity(activity);
                        } else {
                            UIHelper.showHallHomeActivity(activity);
                        }
                        ApiManager.getAccountApi().finishAllLoginActivity();
                        ToastUtils.showLongToastNoRepeat(R.string.toast_tips_login_success_weixin);
                    } else if (respcode == -4) {
                        ToastUtils.showLongToastNoRepeat(R.string.toast_tips_login_cancel_weixin);
                    } else {
                        EventUtil.onEvent("event_fail_login_weixin");
                        ToastUtils.showLongToastNoRepeat(R.string.toast_tips_login_fail_weixin);
                    }

                    // Any non-zero code reroutes to a login screen before the splash activity is
                    // finished.
                    if (respcode != 0) {
                        switchLoginActivity(activity);
                    }
                    activity.finish();
                }
            });
        } else {
            ToastUtils.showLongToastNoRepeat(R.string.toast_tips_uninstasll_weixin);
            switchLoginActivity(activity);
            activity.finish();
        }
    }




    /**
     * Users with saved accounts get the regular login screen; others get the first-login screen
     * with deliverSt.
     */
    private void switchLoginActivity(Activity activity) {
        List<UserInfo> userInfos = UserApi.getUserInfos();
        if (userInfos != null && !userInfos.isEmpty()) {
            UIHelper.showLoginActivity(activity, false, false, -1);
        } else {
            ApiManager.getAccountApi().openFirstLoginActivity(activity, deliverSt);
        }
    }

    private void pluginLogin(final Activity activity) {

        // The listener is registered before login is called. Code 1 clears the logout flag and
        // broadcasts success; 3 and 2 broadcast with a message; any other code sends nothing.
        ApiManager.getHallApi().initTcyPluginWrapper(activity, new TcySDKListener() {
            @Override
            public void onCallback(int code, String data, Hashtable<String, String> extendData) {
                if (code == 1) {
                    //loging success
                    ApiManager.getAccountApi().setLoginOutFlag(false);
                    sendBroadCast(code, "");
                } else if (code == 3) {
                    //loging success & not login
                    sendBroadCast(code, "您需要登录才能进入游戏哦");

                } else if (code == 2) {
                    //loging fail
                    sendBroadCast(code, "登录失败");
                }
            }
        });
        // If the ext info string is not valid JSON, JSONException is thrown before login is
        // called; it is only printed, so no broadcast is sent.
        try {
            ApiManager.getAccountApi().login(10000, new JSONObject(com.uc108.gamecenter.commonutils.utils.CommonUtils.getSdkLoginExtInfo()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Result codes passed in this class are 1 for success, 2 for failure or logged out, and 3 from
     * plugin login; the toast text may be empty.
     */
    private void sendBroadCast(int loginResult, String toastContent) {
        Intent loginResultIntent = new Intent();
        loginResultIntent.setAction("TAG_LOGIN_AGGREGATION");
        loginResultIntent.putExtra(LOGIN_RESULT, loginResult);
        loginResultIntent.putExtra(LOGIN_TOAST_TEXT, toastContent);
        BroadcastManager.getInstance().sendLocalBroadcast(loginResultIntent);
    }

    private void toLogin(Activity activity) {
        ApiManager.getGameAggregationApi().showGameAggregationLoginActivity(activity);
    }



    /**
     * With no last saved user, neither a login nor a broadcast happens.
     */
    private void autoLogin(final Activity activity) {
        //设置GameId
        ApiManager.getAccountApi().tcyPluginWrapperSsetGameId(10000);
        UserInfo lastUserInfo = ApiManager.getAccountApi().getLastUserinfo();
        if (lastUserInfo != null) {
            String account = lastUserInfo.getName();
            String newsec = lastUserInfo.getPassword();
            login(account, newsec, activity);
        }
    }

    private void login(final String account, final String newsec, final Activity activity) {

        if (activity != null) {
            // Credentials and ext info are passed together with the same 10000 used for the game
            // id in autoLogin.
            ApiManager.getAccountApi().loginAndCallback(activity, 10000, account, newsec, com.uc108.gamecenter.commonutils.utils.CommonUtils.getSdkLoginExtInfo(), new AccountApi.LoginAndCallbackListener() {
                @Override
                public void onLoginCompleted(int code, String message, HashMap<String, Object> data) {
                    if (code == 0) {
                        // flag keeps a repeated success callback from broadcasting twice.
                        if (!flag) {
                            flag = true;
                            ApiManager.getAccountApi().setLoginOutFlag(false);
                            sendBroadCast(1, "");
                        }
                    } else {
                        // The message is compared with localized strings; a wrong password or a
                        // login-status failure clears the saved password on the last user, and
                        // every failure still broadcasts result 2 with the message.
                        if (message.equals(activity.getString(R.string.toast_splash_psw_fail))) {
                            //密码错误
                            //清空密码
                            ApiManager.getAccountApi().getLastUserinfo().setPassword("");
                        } else if (activity.getString(R.string.toast_splash_loginstatus_fail).equals(message)) {
                            ApiManager.getAccountApi().getLastUserinfo().setPassword("");
                        }
                        sendBroadCast(2, message);
                    }
                }
            });
        }
    }

}
