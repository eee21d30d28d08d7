/*
 * Sets up each app process at startup for a Tinker application delegate. onBaseContextAttached
 * installs MultiDex, then onCreate runs shared setup in every process (preferences, global
 * context, logging, image loading, channel and plugin SDKs) and picks the rest by comparing the
 * process name with the main process, the patch service process and the package name plus ":game".
 * Tinker and the default uncaught-exception handler are set up in those three processes.
 * Statistics, database, sharing, DNS and X5 web setup run only in the game process, and game
 * notice receivers only in the main process. Receivers for in-game sharing and game shutdown are
 * registered in every process but act only while PlatformActivity.getActivity() returns an
 * activity.
 */
package com.uc108.mobile.gamecenter.application;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.multidex.MultiDex;

import com.ct108.mobile.CtGGsdk;
import com.ct108.sdk.CT108SDKManager;
import com.ct108.sdk.profile.ProfileManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.tinker.lib.util.TinkerServiceInternals;
import com.tencent.tinker.loader.app.DefaultApplicationLike;
import com.uc108.ctimageloader.HallImageLoader;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.gamecenter.commonutils.utils.ChannelUtils;
import com.uc108.gamecenter.commonutils.utils.CommonUtils;
import com.uc108.gamecenter.commonutils.utils.LogUtil;
import com.uc108.gamecenter.commonutils.utils.PackageUtilsInCommon;
import com.uc108.gamecenter.commonutils.utils.RequestUtils;
import com.uc108.httpdnsmodule.AliHttpDNSUtils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.basecontent.dialog.HallAlertDialog;
import com.uc108.mobile.basecontent.module.ModuleManager;
import com.uc108.mobile.broadcast.BroadcastActions;
import com.uc108.mobile.broadcast.BroadcastManager;
import com.uc108.mobile.channelsdk.CtChannelInfoSDK;
import com.uc108.mobile.ctsharesdk.CtShareSDK;
import com.uc108.mobile.ctstatistics.CtStatistics;
import com.uc108.mobile.databasemanager.CommonDaoSupportImpl;
import com.uc108.mobile.debugcompilemodule.CtBugtags;
import com.uc108.mobile.debugcompilemodule.CtLeakCanary;
import com.uc108.mobile.debugcompilemodule.CtMatrix;
import com.uc108.mobile.gamecenter.R;
import com.uc108.mobile.gamecenter.download.HallBroadcastManager;
import com.uc108.mobile.gamecenter.download.NetworkBroadcastReceiver;
import com.uc108.mobile.gamecenter.receiver.GameNoticeReceiver;
import com.uc108.mobile.gamecenter.tinker.HallTinkerManager;
import com.uc108.mobile.libmc.CommSo;
import com.uc108.mobile.runtime.PlatformActivity;
import com.uc108.mobile.sharedpreferences.CtSharedPreferencesHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;

import tcy.log.sdk.EventHandle;
import tcy.log.sdk.model.enums.LogTypes;
import tcy.log.sdk.model.events.LogEvent;

/**
 * Holds the startup logic behind a Tinker-loaded Application, so getApplication() returns the real
 * Application object; once onCreate sets it as default handler, it also receives every uncaught
 * exception in that process.
 */
public class HallApplicationBase extends DefaultApplicationLike
                                 implements Thread.UncaughtExceptionHandler
{

    /**
     * Passes all Tinker launch arguments to DefaultApplicationLike unchanged; no state of its own
     * is kept.
     */
    public HallApplicationBase(Application application,
                               int tinkerFlags,
                               boolean tinkerLoadVerifyFlag,
                               long applicationStartElapsedTime,
                               long applicationStartMillisTime,
                               Intent tinkerResultIntent)
    {
        super(application, tinkerFlags, tinkerLoadVerifyFlag,
                applicationStartElapsedTime, applicationStartMillisTime,
                tinkerResultIntent);
    }

    @Override
    public void onBaseContextAttached(Context base)
    {
        // The parent runs first, then MultiDex is installed on the same base context so secondary
        // dex classes can load before onCreate needs them.
        super.onBaseContextAttached(base);

        // you must install multiDex whatever tinker is installed!//
        MultiDex.install(base);

        if (!TinkerServiceInternals.isInTinkerPatchServiceProcess(
                getApplication())
            && !TinkerServiceInternals.isInMainProcess(getApplication()))
        {
        }

    }

    @Override
    public void onCreate()
    {
        // Preferences and CtGlobalDataCenter.applicationContext are set first because later steps
        // read that context, including the main-process broadcast setup, CtGGsdk, exit() and
        // showGameDialog.
        super.onCreate();

        //内置存储工具类
        CtSharedPreferencesHelper.init(getApplication());

        CtGlobalDataCenter.applicationContext = getApplication();

        // Debug logging is on exactly when RequestUtils.IS_RELEASE is false; the channel SDK below
        // gets the same flag.
        LogUtil.setIsDebug(!RequestUtils.IS_RELEASE);
        CtLeakCanary.install(getApplication());

        LogUtil.e("HallApplication onCreate");
        LogUtil.d("cdh HallApplication 1");



        CtGlobalDataCenter.isWhiteStyle = true;

        HallTinkerManager.setTinkerApplicationLike(this);

        HallImageLoader.getInstance().init();

        // The game process name is built by appending ":game" to the package name, so a package
        // a.b gives "a.b:game". It is compared with the name TinkerServiceInternals reports for
        // this process.
        String GAME_PROCESS = getApplication().getPackageName() + ":game";
        String processName = TinkerServiceInternals.getProcessName(
                getApplication());
        // ======== 主进程、补丁进程和游戏进程需要初始化Tinker ========
        if (TinkerServiceInternals.isInMainProcess(getApplication())
            || TinkerServiceInternals.isInTinkerPatchServiceProcess(
                getApplication()) || GAME_PROCESS.equals(processName))
        {
            // Crash protection and upgrade retry are configured before installTinker. The default
            // handler is replaced only in these three processes, so other processes keep the
            // platform default and never reach uncaughtException.
            HallTinkerManager.initFastCrashProtect();
            HallTinkerManager.setUpgradeRetryEnable(true);
            HallTinkerManager.installTinker(this);
            Thread.setDefaultUncaughtExceptionHandler(this);
        }

        if (TinkerServiceInternals.isInMainProcess(getApplication()))
        {
            // Only the main process calls initPushSdk, which is empty here; being protected, it
            // can be overridden in a subclass.
            initPushSdk();
        }

        LogUtil.d("cdh CtChannelInfoSDK start");
        CtChannelInfoSDK.getInstance().init(!RequestUtils.IS_RELEASE);
        CT108SDKManager.getInstance().initPlugin(getApplication());
        LogUtil.d("cdh CtChannelInfoSDK end");

        // Game-process-only block: statistics, database, native library, broadcasts, network info,
        // sharing, modules and DNS are initialized here and nowhere else in this class.
        if (GAME_PROCESS.equals(processName))
        {
            initCtStatistics();
            CommonDaoSupportImpl.getInstance().init();
            CommSo.init();
            HallBroadcastManager.init(getApplication());
            HallImageLoader.getInstance().init();
            NetworkBroadcastReceiver.initNetWorkInfo(getApplication());
            CtShareSDK.init(getApplication());
            CtBugtags.init(CtBugtags.BUGTAGS_VERSION, PackageUtilsInCommon.getVersionCode(), getApplication());
            ModuleManager.getInstance().onApplicationCreate();
            AliHttpDNSUtils.init(getApplication());
            // The setting "use_speedy_classloader" = true is handed to QbSdk.initTbsSettings
            // before initX5Environment starts. The callback only logs progress, with
            // onViewInitFinished printing its boolean result.
            HashMap<String, Object> map = new HashMap<>();
            map.put("use_speedy_classloader", true);
            QbSdk.initTbsSettings(map);
            QbSdk.initX5Environment(getApplication(), new QbSdk.PreInitCallback() {

                @Override
                public void onCoreInitFinished() {
                    LogUtil.d("cdh onCoreInitFinished");
                }

                @Override
                public void onViewInitFinished(boolean b) {
                    LogUtil.d("cdh onViewInitFinished  " + b);
                }
            });
        }

        //注册游戏中弹出分享页面的广播
        registerShareInGameBroadcast();
        //注册游戏中关闭游戏的广播
        registerShutGameBroadcast();

        // In the main process, HallBroadcastManager is initialized with the stored global context
        // and GameNoticeReceiver is registered. The game process already initialized
        // HallBroadcastManager with getApplication() earlier.
        if (TinkerServiceInternals.isInMainProcess(getApplication()))
        {
            HallBroadcastManager.init(CtGlobalDataCenter.applicationContext);
            registerGameBroadCast();
        }

        CtGGsdk.initApplication(CtGlobalDataCenter.applicationContext);
        CtMatrix.init(getApplication());
        // Crash reports go to the hall server setting (this machine), never to an outside address.
        CrashReport.setServerUrl(RequestUtils.getServerUrl() + "bugly");
        CrashReport.initCrashReport(getApplication(), "YOUR_BUGLY_APP_ID", false);
        LogUtil.e("HallApplication onCreate end!");
    }

    /**
     * 关闭游戏的广播
     */
    private void registerShutGameBroadcast()
    {
        //关闭游戏
        IntentFilter shutGameFilter = new IntentFilter();
        // Listens only for TAG_SHUT_GAME through the global receiver of BroadcastManager.
        shutGameFilter.addAction(BroadcastActions.TAG_SHUT_GAME);
        BroadcastReceiver shutGameBroadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Without a current PlatformActivity there is nothing to shut down, so the
                // broadcast is ignored.
                if (PlatformActivity.getActivity() != null)
                {
                    shutdownGame();
                }
            }
        };
        BroadcastManager.getInstance()
                .registerGlobalReceiver(shutGameBroadcastReceiver, shutGameFilter);
    }

    /**
     * One GameNoticeReceiver instance serves two paths: globally for the enter-play-together-room
     * action, and through HallBroadcastManager as the show-dialog receiver.
     */
    private void registerGameBroadCast()
    {
        //注册游戏回调的广播，用于在大厅接收游戏一些回调
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.TAG_GAME_ENTER_PLAYTOGETHERROOM);

        GameNoticeReceiver gameNoticeReceiver = new GameNoticeReceiver();

        BroadcastManager.getInstance()
                .registerGlobalReceiver(gameNoticeReceiver, filter);

        HallBroadcastManager.registerShowDialogReceiver(gameNoticeReceiver);
    }

    /**
     * 注册游戏中弹出分享界面的广播
     */
    private void registerShareInGameBroadcast()
    {
        //进入游戏中弹出分享的对话框
        IntentFilter getShareWhenInGameFilter = new IntentFilter();
        getShareWhenInGameFilter.addAction(
                BroadcastActions.TAG_GET_SHARE_WHEN_IN_GAME);
        BroadcastReceiver getShareWhenInGameBroadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if (PlatformActivity.getActivity() != null)
                {
                    // Shows the intent's "content" extra. If the extra is absent, getStringExtra
                    // returns null and that null is passed to setDescription as is.
                    showGameDialog(intent.getStringExtra("content"));
                }
            }
        };
        BroadcastManager.getInstance()
                .registerGlobalReceiver(getShareWhenInGameBroadcastReceiver,
                        getShareWhenInGameFilter);
    }

    protected void initPushSdk()
    {
    }

    /**
     * 初始化CtStatistics SDK
     */
    private void initCtStatistics()
    {
        // Keys the map by SDK name: LOGSDK gets the parameters from the hall API, UMENG gets the
        // app key and channel id. CtStatistics.init receives both together.
        HashMap<String, HashMap> map = new HashMap<>();
        map.put(CtStatistics.LOGSDK, getLogsdkHashMap());
        map.put(CtStatistics.UMENG, getUmengsdkHashMap());
        CtStatistics.init(getApplication(), map);
    }

    /**
     * 构建友盟参数
     */
    private HashMap<String, String> getUmengsdkHashMap()
    {
        HashMap<String, String> map = new HashMap<>();
        // The app key is read for this application via ChannelUtils, and the channel id comes from
        // the same helper.
        map.put("appkey", ChannelUtils.getUmengKey(getApplication()));
        map.put("channelId", ChannelUtils.getUmengChannel());
        return map;
    }

    /**
     * 构建LOG参数
     */
    private HashMap<String, Object> getLogsdkHashMap()
    {
        return ApiManager.getHallApi()
                .getLogsdkHashMap();
    }

    @Override
    public void uncaughtException(Thread t, Throwable ex)
    {
        // The crash goes to the log, the analytics error report, a tcy LogEvent and a local file,
        // then to HallTinkerManager. exit() must come last because killing the process stops
        // anything after it.
        LogUtil.e(ex);
        MobclickAgent.reportError(getApplication(), ex);
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // The trace holds the whole cause chain ("Caused by:").
        ex.printStackTrace(printWriter);
        printWriter.close();
        String content = writer.toString();
        // The event carries the current profile's user id, the aggregation app code, the version
        // name, the fixed id "tcyappCrash", the full stack text and the Error type.
        final LogEvent ev = new LogEvent();
        ev.setUid(ProfileManager.getInstance()
                          .getUserProfile()
                          .getUserId());
        String appCode = ApiManager.getGameAggregationApi()
                .getGameAggregationCode();
        ev.setAppcode(appCode);
        ev.setAppvers(PackageUtilsInCommon.getVersionName());
        ev.setLogid("tcyappCrash");
        ev.setContent(content);
        ev.setType(LogTypes.Error);
        EventHandle.saveLog(ev);
        CommonUtils.saveCrashInfo2File(content);
        HallTinkerManager.uncaughtException(t, ex);
        exit();
    }

    /**
     * 结束应用.
     */
    public static void exit()
    {
        // Tells analytics the process is being killed, then kills its own pid. It relies on
        // applicationContext having been set in onCreate, and it is public static so any code can
        // end the app.
        MobclickAgent.onKillProcess(CtGlobalDataCenter.applicationContext);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 游戏进程中弹出分享的对话框的提示
     */
    private void showGameDialog(String content)
    {
        // The dialog is built on the current PlatformActivity, with the tips title from resources,
        // cancelable, and a confirm button given no listener of its own.
        HallAlertDialog.Builder build = new HallAlertDialog.Builder(
                PlatformActivity.getActivity()).setTitle(
                CtGlobalDataCenter.applicationContext.getString(
                        R.string.dialog_title_tips))
                .setCancelable(true)
                .setDescription(content)
                .setPositiveButton(R.string.confirm, null);
        HallAlertDialog dialog = build.create();
        dialog.show();
    }

    /**
     * 关闭游戏
     */
    private void shutdownGame()
    {
        // new Handler() binds to the looper of the thread handling the broadcast. The runnable
        // fires after 1000 ms and reads the activity again rather than keeping the earlier one.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // the activity may have gone away during the delay
                PlatformActivity activity = PlatformActivity.getActivity();
                if (activity != null)
                {
                    activity.terminateRuntime();
                }
            }
        }, 1000);
    }

}
