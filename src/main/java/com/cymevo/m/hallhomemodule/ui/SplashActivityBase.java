/*
 * Runs the launch splash screen. Once runtime permissions are granted, it sets up ads, plugins and
 * the UI. It then reads the launch intent to decide whether to close at once or to pass a share
 * payload to a page that is already running. Otherwise it shows a splash image or a channel splash
 * ad while AppSDKInit initializes and logs in. Login, game-center and ad events arrive as local
 * broadcasts, and a receiver weighs them against shared flags before leaving for the home or login
 * page. A 4-second fallback and a 30-second InnerHandler timeout make sure that initialization and
 * the final jump still happen.
 */
package com.cymevo.m.hallhomemodule.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ct108.mobile.CtGGCallbackListener;
import com.ct108.mobile.CtGGsdk;
import com.cymevo.m.ctthread.TaskBase;
import com.cymevo.m.ctthread.ThreadManager;
import com.cymevo.m.hallhomemodule.R;
import com.cymevo.m.hallhomemodule.bean.OpenAppFunction;
import com.cymevo.m.hallhomemodule.broadcast.HomeBroadcastManager;
import com.cymevo.m.hallhomemodule.logic.AppSDKInit;
import com.cymevo.m.hallhomemodule.logic.PlaytogetherTextUtils;
import com.cymevo.m.hallhomemodule.sp.HomeConfigManager;
import com.cymevo.m.hallhomemodule.util.HomePageBgManager;
import com.cymevo.m.hallhomemodule.util.PermissionLogic;
import com.uc108.ctimageloader.HallImageLoader;
import com.uc108.ctimageloader.view.CtSimpleDraweView;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.gamecenter.commonutils.utils.CacheHelper;
import com.uc108.gamecenter.commonutils.utils.FileUtils;
import com.uc108.gamecenter.commonutils.utils.LogUtil;
import com.uc108.gamecenter.commonutils.utils.PackageUtilsInCommon;
import com.uc108.gamecenter.commonutils.utils.ToastUtils;
import com.uc108.gamecenter.commonutils.utils.Utils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.api.hall.bean.DeliverShareBean;
import com.uc108.mobile.api.hallhome.OnImageLoadResult;
import com.uc108.mobile.api.hallhome.bean.AggregationType;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.basecontent.module.ModuleManager;
import com.uc108.mobile.basecontent.utils.EventUtil;
import com.uc108.mobile.broadcast.BroadcastActions;
import com.uc108.mobile.broadcast.BroadcastManager;
import com.uc108.mobile.ctstatistics.services.AppTimeService;
import com.uc108.mobile.databasemanager.CommonDaoSupportImpl;
import com.uc108.mobile.gamelibrary.cache.GameCacheManager;
import com.uc108.mobile.gamelibrary.sp.GameLibraryConfigManager;
import com.uc108.mobile.gamelibrary.util.GameUtils;
import com.uc108.mobile.library.mcagent.BusinessUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class SplashActivityBase extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Values stored in loginSuccess. Its initial 0 means no login result has arrived yet, so
     * toNextPage does nothing until one of these is set.
     */
    private static final int STATUS_LOGIN_SUCCESS = 1;
    private static final int STATUS_LOGIN_ERROR = 2;
    /**
     * 30000 ms. The delay for MSG_TIMEOUT, after which InnerHandler forces a jump based on
     * whatever login result is known.
     */
    private static final int TIMEOUT = 30 * 1000;
    /**
     * Static, so it outlives this activity. Every launch overwrites it with the intent's extra,
     * which may be null.
     */
    public static OpenAppFunction openAppFunction;
    /**
     * 闪屏图片加载完成后已开始初始化并登录
     */
    private boolean isImageLoadFinish = false;
    /**
     * 等待超时后已开始初始化并登录
     */
    private boolean isAlreadyWaitEnoughTime = false;
    /**
     * Created only by whichever of the two start paths runs first. Before that it stays null.
     */
    private AppSDKInit appSDKInit;
    /**
     * Cleared on the first game-center update or error broadcast. After that the receiver stops
     * waiting for GameCacheManager to be initialized.
     */
    private boolean needWait = true;
    private final String TAG = "SplashActivity";
    private CtSimpleDraweView imageView;
    private DeliverShareBean deliverShareBean;
    private CacheHelper<DeliverShareBean> mDeliverShareBean = new CacheHelper<DeliverShareBean>();
    private Handler mHandler;
    /**
     * Registered as a local receiver in onCreate and dropped in onDestroy through
     * unRegisterReceiver(this).
     */
    BroadcastReceiver receiver;
    /**
     * Makes the game-center update and error broadcasts act only once. Whichever arrives first
     * wins and later ones are ignored.
     */
    private boolean isGameCenterUpdate;
    /**
     * Set once the channel splash ad (type 7) has been loaded and shown. When it is set, the
     * receiver also requires an ad error, or a successful ad that was closed while this page was
     * in front.
     */
    private boolean isDoChannelAd = false;
    /**
     * True between onResume and onPause. Used so that an ad close only triggers a jump while this
     * page is in the foreground.
     */
    private boolean isTop = false;
    private boolean isAdClosed;
    /**
     * Starts as RESULT__UNKNOW. It becomes RESULT_SUCCESS or RESULT_ERROR from the ad callbacks.
     */
    private int loadAdResult = 1;
    private int closeAdResult = 1;
    private final int RESULT__UNKNOW = 1;
    private final int RESULT_SUCCESS = 2;
    private final int RESULT_ERROR = 3;
    private ProgressBar progressBar;
    /**
     * The progress animation runs from 0 to PROGRESS_TOTAL, so the bar stops at 95 and never shows
     * 100.
     */
    private final int DELAY_TIME = 20000;//动画持续20秒
    private final int PROGRESS_TOTAL = 95;//动画总共要运行的值
    ObjectAnimator animator;
    private TextView tvProgress;
    private final int MSG_TIMEOUT = 0x11001;
    private int loginSuccess = 0;
    /**
     * Read from a meta-data flag in startTiming. When it is true, the 30-second forced jump is
     * never scheduled.
     */
    private boolean blockJump = false;
    /**
     * Filled from a failed login broadcast and shown as a toast by toLogin. It stays empty when
     * the login succeeds.
     */
    private String loginFailToastText = "";
    PermissionLogic permissionLogic;
    /**
     * Maps the ad SDK's result codes onto handlers: 3 means shown, 2 means error, 4 means clicked,
     * and 1 means ready. Both 5 and 10 count as closed. Any other code is ignored.
     */
    CtGGCallbackListener ctGGCallbackListener = new CtGGCallbackListener() {

        @Override
        public void onAdCallBack(int code, String message) {
            if (code == 3) {
                doADShowSuccess();
            } else if (code == 2) {
                doADShowError();
            } else if (code == 4) {
                doADClick();
            } else if (code == 1) {
                doADLoadReady();
            } else if (code == 5) {
                doADClose();
            } else if (code == 10) {
                doADClose();
            }
        }
    };

    @Override
    protected void onCreate(Bundle onSavedInstanceState) {
        super.onCreate(onSavedInstanceState);
        // The handler is created before anything posts to it, and startTiming and the delayed
        // runnables in init all depend on it. It holds the activity only weakly, so pending
        // messages do not keep a destroyed activity alive.
        mHandler = new InnerHandler(this);
        // The receiver is registered before permissions are requested. This way, no broadcast sent
        // during initialization is missed.
        registerLoginResultBroadCastReceiver();
        setContentView(R.layout.activity_splash);
        // Initialization is deferred: init runs only from the PermissionLogic success callback,
        // which may come after the system permission dialog.
        initPermissions();
    }

    private void initPermissions() {
        permissionLogic = new PermissionLogic(this, new PermissionLogic.Callback() {
            @Override
            public void onSuccess() {
                init();
            }
        });
        permissionLogic.requestPermissions();
    }

    /**
     * Runs after permissions are granted. It first sets up the SDK and the UI. It then returns
     * early on launches that should only close the splash or forward a share payload. Otherwise it
     * starts the splash image or ad, and two competing paths can trigger initAndLogin:
     * doAppsdkInitLogic, and a 4-second fallback. The flags isImageLoadFinish and
     * isAlreadyWaitEnoughTime let only the first of these proceed.
     */
    private void init() {
        //广告SDK初始化
        if (CtGGsdk.isSupportAdtype(7)) {
            CtGGsdk.initWithCallback(this, ctGGCallbackListener);
        }

        //初始化UI
        HomePageBgManager.getInstance().init();
        ModuleManager.getInstance().onApplicationCreate();
        initView();
        // Both calls need the views that initView just looked up, and startTiming needs mHandler
        // from onCreate.
        showProgress();
        startTiming();

        ApiManager.getHallApi().initTcyPluginWrapper(this, null);

        //版本变化时重置游戏中心更新时间
        if (PackageUtilsInCommon.getGameVersionCode() != HomeConfigManager.getInstance().getIntValue("last_version")) {
            GameLibraryConfigManager.getInstance().setStringValue("game_center_update_time", "");
        }

        //首次打开聚合时清理更新目录
        if (ApiManager.getGameAggregationApi().getAggregationType() != AggregationType.NORMAL && ApiManager.getGameAggregationApi().isFirstOpenGameAggregation()) {
            TaskBase taskBase = new TaskBase() {
                @Override
                public void run() {
                    File updateDirectory = new File(BusinessUtils.getUpdateDirectory(CtGlobalDataCenter.applicationContext));
                    if (updateDirectory.exists()) {
                        FileUtils.deleteDir(updateDirectory);
                    }
                    ApiManager.getGameAggregationApi().setHasOpenGameAggregation();
                }
            };
            ThreadManager.getInstance().addTaskToSingleThreadExecutor(taskBase);
        }

        //正在初始化SDK或被带回前台时直接关闭闪屏
        LogUtil.i("zht111", "isInitializingSdk:" + AppSDKInit.isInitializingSdk);
        // This splash closes itself instead of starting a second initialization in three cases: an
        // SDK initialization is already running; the app is relaunched with exactly
        // FLAG_ACTIVITY_NEW_TASK while other activities exist and no extras are given; or the task
        // was brought to front.
        if (AppSDKInit.isInitializingSdk) {
            finish();
            return;
        } else if (getIntent().getFlags() == Intent.FLAG_ACTIVITY_NEW_TASK && BaseActivity.mActivities.size() > 0) {
            if (getIntent().getExtras() == null) {
                finish();
                return;
            }
        } else if (((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)) {
            finish();
            return;
        }

        //处理带openAppFunction参数的打开
        if (doOpenAppFunction()) {
            return;
        }

        // Any share payload cached by an earlier launch is cleared first, so that only this
        // intent's payload, if any, is forwarded.
        mDeliverShareBean.removeObject("deliverShareBean");
        deliverShareBean = (DeliverShareBean) getIntent().getSerializableExtra("deliverShareBean");

        if (null != deliverShareBean) {
            // When the app already has activities, the payload is sent to a page that is already
            // open and the splash finishes. When it has none, the payload is only cached for the
            // normal start-up flow to pick up.
            if (BaseActivity.mActivities.size() > 0) {
                // Copied or radio share text is ignored, and the running app is simply left as it
                // is.
                if (PlaytogetherTextUtils.isOurCopyText() || PlaytogetherTextUtils.isRadioText()) {
                    finish();
                    return;
                }

                // The order of choice is the introduction page first, then the hall home or game
                // loading page, then the first-login page, then the login page. Every page except
                // hall home receives the payload through the cache together with a broadcast.
                if (containHallHome()) {
                    if (containIntroductionActivity()) {
                        mDeliverShareBean.saveObject("deliverShareBean", deliverShareBean);
                        sendBroadcastToIntroduce();
                        finish();
                    } else {
                        openValidActivity();
                        finish();
                    }
                } else {
                    if (containIntroductionActivity()) {
                        mDeliverShareBean.saveObject("deliverShareBean", deliverShareBean);
                        sendBroadcastToIntroduce();
                    } else {
                        if (containFirstLoginHallAct()) {
                            sendBroadcastToFirstLogin();
                        } else {
                            sendBroadcastToLogin();
                        }
                        mDeliverShareBean.saveObject("deliverShareBean", deliverShareBean);
                    }
                    finish();
                }
                return;
            } else {
                LogUtil.d("cdh  9");
                // On a cold start with a real share payload, the payload is cached and the
                // introduction screen is turned off, so the user does not land on the intro pages.
                if (!PlaytogetherTextUtils.isOurCopyText() && !PlaytogetherTextUtils.isRadioText()) {
                    LogUtil.d("cdh  10");
                    mDeliverShareBean.saveObject("deliverShareBean", deliverShareBean);
                    notShowIntroduce();
                }
            }
        }

        //定位
        ApiManager.getProfileApi().locate();

        // 公用数据库初始化
        CommonDaoSupportImpl.getInstance().init();

        ApiManager.getGameApi().resetIsRunning();
        //首屏广告
        ApiManager.getHallHomeApi().showSplashAdvertisement(imageView, new OnImageLoadResult() {
            @Override
            public void onFinish(boolean isNull) {
                //没有闪屏图片、不是首次启动且支持渠道闪屏(类型7)时，展示渠道闪屏广告
                //其它情况直接初始化并登录
                if (isNull && !GameLibraryConfigManager.getInstance().getBooleanValue("is_first_start_app", true) && CtGGsdk.isSupportAdtype(7)) {

                    // Posted rather than run inside the image callback. isDoChannelAd becomes true
                    // only after the load and show calls have returned.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            //加载渠道闪屏广告
                            LogUtil.d("cdh tcyonresult");
                            CtGGsdk.loadCtGG(7, null);
                            CtGGsdk.showCtGG(7, null);
                            isDoChannelAd = true;
                        }
                    });

                } else {
                    doAppsdkInitLogic();
                }

            }
        });
        // The fallback path. If nothing has started initialization within 4000 ms, it starts here
        // and marks isAlreadyWaitEnoughTime, so a later doAppsdkInitLogic does nothing. A share
        // payload's st value is passed, or -1 when there is none.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!isImageLoadFinish) {
                    //页面等待一定时间后仍没有获取到广告消息，则自动初始化并登录
                    isAlreadyWaitEnoughTime = true;
                    ApiManager.getHallApi().setTopContext(SplashActivityBase.this);
                    appSDKInit = new AppSDKInit(deliverShareBean == null ? -1 : deliverShareBean.getSt());
                    appSDKInit.initAndLogin(SplashActivityBase.this);
                }
            }
        }, 4000);

        HallImageLoader.getInstance().prefetchImage("res:///" + R.drawable.default_bg);
    }

    /**
     * Posted with a delay of 0, so it runs on mHandler's thread after the current callback
     * returns. If the 4-second fallback has already started login, this does nothing. Otherwise it
     * marks isImageLoadFinish so the fallback will skip.
     */
    private void doAppsdkInitLogic() {
        LogUtil.i("zht111", "onFinish1111111111111111111111111");
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!isAlreadyWaitEnoughTime) {
                    isImageLoadFinish = true;
                    ApiManager.getHallApi().setTopContext(SplashActivityBase.this);
                    appSDKInit = new AppSDKInit(deliverShareBean == null ? -1 : deliverShareBean.getSt());
                    appSDKInit.initAndLogin(SplashActivityBase.this);
                }
            }
        }, 0);
    }

    private void doADClick() {
        LogUtil.d("cdh  doADClick");
    }

    private void doADLoadReady() {
    }

    /**
     * Records success before starting login. onResume and the receiver check loadAdResult against
     * RESULT_SUCCESS.
     */
    private void doADShowSuccess() {
        loadAdResult = RESULT_SUCCESS;
        LogUtil.d("cdh  doADShowSuccess");
        doAppsdkInitLogic();
    }

    /**
     * Marks the ad closed and sends TAG_SPLASH_AD_CLOSE to this activity's own receiver. The
     * receiver jumps only if the game cache is ready and this page is in front.
     */
    private void doADClose() {
        isAdClosed = true;

        Intent intent = new Intent();
        intent.setAction("TAG_SPLASH_AD_CLOSE");
        BroadcastManager.getInstance().sendLocalBroadcast(intent);
        LogUtil.d("cdh  doADClose");
    }

    /**
     * Login is started first, and then the ad result is recorded as an error. The error broadcast
     * lets the receiver jump as soon as the game cache is ready.
     */
    private void doADShowError() {
        doAppsdkInitLogic();

        loadAdResult = RESULT_ERROR;
        Intent intent = new Intent();
        intent.setAction("TAG_SPLASH_AD_ERROR");
        BroadcastManager.getInstance().sendLocalBroadcast(intent);
        LogUtil.d("cdh  doADShowError");
    }

    private void initView() {
        imageView = (CtSimpleDraweView) findViewById(R.id.image_view);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        // The splash image is stretched to the full screen width and the real display height.
        params.width = Utils.displayMetrics().widthPixels;
        params.height = Utils.getRealHeight(this);
        imageView.setLayoutParams(params);

        progressBar = (ProgressBar) findViewById(R.id.progress);
        tvProgress = (TextView) findViewById(R.id.tv_progress);
    }

    /**
     * Turns off the introduction screen and records the current version as "last_version". This
     * also stops init from resetting the game-center update time on the next launch with the same
     * version.
     */
    private void notShowIntroduce() {
        HomeConfigManager.getInstance().setBooleanValue("SHOW_INTRODUCTION", false);
        int versionCode = PackageUtilsInCommon.getGameVersionCode();
        HomeConfigManager.getInstance().setIntValue("last_version", versionCode);
    }

    /**
     * The hall home page is brought up only when no game loading page is open, so that page is not
     * covered.
     */
    private void openValidActivity() {
        if (!containGameLoadingHallAct()) {
            sendBroadcastToHallHome();
        }
    }


    /**
     * Scans the shared activity list and stops at the first activity that the hall API identifies
     * as a game loading activity. Returns false when the list is null or empty.
     */
    public boolean containGameLoadingHallAct() {
        boolean isContain = false;
        if (BaseActivity.mActivities != null) {
            for (android.app.Activity act : BaseActivity.mActivities) {
                if (ApiManager.getHallApi().isNewGameLoadingActivity(act)) {
                    isContain = true;
                    break;
                }
            }
        }
        return isContain;
    }

    public boolean containFirstLoginHallAct() {
        boolean isContain = false;
        if (BaseActivity.mActivities != null) {
            for (android.app.Activity act : BaseActivity.mActivities) {
                if (ApiManager.getAccountApi().isFirstLoginActivity(act)) {
                    isContain = true;
                    break;
                }
            }
        }
        return isContain;
    }

    public boolean containIntroductionActivity() {
        boolean isContain = false;
        if (BaseActivity.mActivities != null) {
            for (android.app.Activity act : BaseActivity.mActivities) {
                if (act instanceof IntroductionActivity) {
                    isContain = true;
                    break;
                }
            }
        }
        return isContain;
    }

    private void sendBroadcastToHallHome() {
        // Hall home is shown again unless the plugin game state is 1. The share broadcast is sent
        // in both cases.
        if (GameUtils.getPluginGameState() != 1) {
            UIHelper.showHallHomeActivity(this);
        }

        Intent intent = new Intent();
        intent.setAction(BroadcastActions.TAG_ENTERROOM_BYSHARE_TOHALLHOME);
        // Here the extra named "deliverShareBean" carries the whole serializable bean.
        // sendBroadcastToNextPage puts only its st value under the same key.
        intent.putExtra("deliverShareBean", deliverShareBean);
        sendBroadcast(intent);
    }

    private void sendBroadcastToFirstLogin() {
        sendBroadcastToNextPage(BroadcastActions.TAG_SHARE_TO_FIRSTLOGIN);
    }

    private void sendBroadcastToLogin() {
        sendBroadcastToNextPage(BroadcastActions.TAG_SHARE_TO_LOGIN);
    }

    private void sendBroadcastToIntroduce() {
        sendBroadcastToNextPage(HomeBroadcastManager.TAG_SHARE_TO_INTRODUCE);
    }

    private void sendBroadcastToNextPage(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        // The st value of the payload is sent, or -1 when there is no payload. The full bean
        // reaches these pages only through the CacheHelper entry saved before this call.
        intent.putExtra("deliverShareBean", deliverShareBean == null ? -1 : deliverShareBean.getSt());
        this.sendBroadcast(intent);

    }

    protected void onResume() {
        super.onResume();
        ApiManager.getHallApi().setTopContext(this);
        ApiManager.getHallApi().onResumeTcyPluginWrapper(this);

        AppTimeService.getInstance().onResume();
        CtGGsdk.onActivityResume(this);

        // After a successful channel ad, returning to the page (for example, after a tap on the ad
        // opened something else) sends TAG_SPLASH_AD_CLICK_BACK. That lets the receiver jump if
        // the cache is ready.
        if (loadAdResult == RESULT_SUCCESS) {
            Intent intent = new Intent();
            intent.setAction("TAG_SPLASH_AD_CLICK_BACK");
            BroadcastManager.getInstance().sendLocalBroadcast(intent);
        }
        isTop = true;
        LogUtil.d("cdh onResume");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode
            , @NonNull String[] permissions
            , @NonNull int[] grantResults) {
        // PermissionLogic handles its own request codes. Any result it does not claim goes to the
        // default handling.
        if (!permissionLogic.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    protected void onPause() {
        super.onPause();
        ApiManager.getHallApi().onPauseTcyPluginWrapper(this);

        AppTimeService.getInstance().onPause();
        CtGGsdk.onActivityPause(this);

        isTop = false;
        LogUtil.d("cdh onPause");
    }

    protected void onDestroy() {
        // The local receiver is dropped first, so no broadcast can start a jump during teardown.
        // The progress animator and the type 7 ad are then released.
        BroadcastManager.getInstance().unRegisterReceiver(this);
        super.onDestroy();
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }

        ApiManager.getHallApi().onDestoryTcyPluginWrapper(this);
        CtGGsdk.onActivityDestory(this);
        CtGGsdk.destoryCtGG(7, null);
        CtGGsdk.onExit();
    }

    protected void onStart() {
        super.onStart();
        ApiManager.getHallApi().onStartTcyPluginWrapper(this);

        CtGGsdk.onActivityStart(this);
    }

    protected void onStop() {
        super.onStop();
        ApiManager.getHallApi().onStopTcyPluginWrapper(this);

        CtGGsdk.onActivityStop(this);
    }

    /**
     * Besides finishing, this cancels every pending mHandler task. The 4-second fallback, the
     * delayed init and the 30-second timeout cannot run after the splash has been closed.
     */
    public void finish() {
        super.finish();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        ApiManager.getHallApi().finishTcyPluginWrapper(this);
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ApiManager.getHallApi().onNewintentTcyPluginWrapper(this, intent);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ApiManager.getHallApi().onActivityResultTcyPluginWrapper(this, requestCode, resultCode, data);
    }

    protected void onRestart() {
        super.onRestart();
        ApiManager.getHallApi().onRestartTcyPluginWrapper(this);
    }

    public boolean containHallHome() {
        boolean isContain = false;
        if (BaseActivity.mActivities != null) {
            for (android.app.Activity act : BaseActivity.mActivities) {
                if (act instanceof HallHomeActivity) {
                    isContain = true;
                    break;
                }
            }
        }
        return isContain;
    }

    /**
     * Stores the intent's openAppFunction in the static field. If a HallHomeActivity is open, the
     * splash finishes and true is returned, and hall home is reopened first only when the game
     * named by gameCode is cached and installed. Without a hall home, or without the extra, it
     * returns false and start-up continues.
     */
    private boolean doOpenAppFunction() {
        openAppFunction = (OpenAppFunction) getIntent().getSerializableExtra("openAppFunction");
        if (openAppFunction != null && BaseActivity.mActivities.size() > 0) {
            for (android.app.Activity act : BaseActivity.mActivities) {
                if (act instanceof HallHomeActivity) {
                    AppBean appBean = GameCacheManager.getInstance().getAppCacheByAbbr(openAppFunction.gameCode);
                    if (appBean != null && GameUtils.isGameInstalled(appBean)) {
                        UIHelper.showHallHomeActivity(this);
                        finish();
                    } else {
                        finish();
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The progress bar is shown only on the first start with game aggregation open. toLogin and
     * toHome clear that first-start flag.
     */
    private void showProgress() {
        if (ApiManager.getGameAggregationApi().isOpenGameAggregation()) {
            boolean isFirstOpen = HomeConfigManager.getInstance().getBooleanValue("isFirst_start_gameaggregation", true);
            if (isFirstOpen) {
                progressBar.setVisibility(View.VISIBLE);
                tvProgress.setVisibility(View.VISIBLE);
                // Animates the bar's progress from 0 to 95 over 20 seconds with ease-in/ease-out
                // timing. The listener also sets the progress directly and updates the label each
                // frame.
                animator = ObjectAnimator.ofInt(progressBar, "progress", 0, PROGRESS_TOTAL);
                animator.setDuration(DELAY_TIME);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int progress = (int) animation.getAnimatedValue();
                        progressBar.setProgress(progress);
                        tvProgress.setText(getProgressText(progress));
                    }
                });
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.start();
            }
        }
    }


    /**
     * Schedules the forced jump after 30 seconds, but only when aggregation is open and the
     * blockJump meta flag is off.
     */
    private void startTiming() {
        blockJump = Utils.getMetaInfoDataBoolean("blockJump");
        if (blockJump) return;
        if (ApiManager.getGameAggregationApi().isOpenGameAggregation()) {
            if (mHandler != null) {
                mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT);
            }
        }
    }

    private String getProgressText(int progress) {
        // %d takes the progress value and %% becomes a literal percent sign, so 42 is formatted as
        // the text followed by "42%".
        String template = "资源加载中（不消耗流量）%d%%";
        return String.format(template, progress);
    }


    /**
     * Shows any stored failure toast and then opens the aggregation login page. For the tcy
     * channel it opens the account login page instead. The splash finishes and the first-start
     * flag is cleared, so the progress bar will not show again.
     */
    private void toLogin() {
        if (!TextUtils.isEmpty(loginFailToastText)) {
            ToastUtils.showToast(loginFailToastText, Toast.LENGTH_SHORT);
        }
        if (!ApiManager.getGameAggregationApi().isTcyChannel()) {
            this.overridePendingTransition(R.anim.activity_open, R.anim.activity_stay);
            ApiManager.getGameAggregationApi().showGameAggregationLoginActivity(this);
        } else {
            ApiManager.getAccountApi().openLoginActivity(this);
        }
        finish();
        HomeConfigManager.getInstance().setBooleanValue("isFirst_start_gameaggregation", false);
    }

    private void toHome() {
        this.overridePendingTransition(R.anim.activity_open, R.anim.activity_stay);
        if (ApiManager.getGameAggregationApi().isOpenGameAggregation()) {
            UIHelper.showHallHomeActivity(this);
        } else {
            UIHelper.showHallHomeActivity(this);
        }
        finish();
        HomeConfigManager.getInstance().setBooleanValue("isFirst_start_gameaggregation", false);
    }

    /**
     * Static with a weak reference, so a pending 30-second message does not keep a finished
     * activity alive. Because it is nested, it can read the activity's private fields.
     */
    static class InnerHandler extends Handler {
        private WeakReference<SplashActivityBase> reference;

        public InnerHandler(SplashActivityBase activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SplashActivityBase activity = reference.get();
            if (activity == null) return;
            //超时后按登录结果跳转
            if (msg.what == activity.MSG_TIMEOUT) {
                // At timeout, only a confirmed login success goes home. No result yet (0) or a
                // failure both go to login. All remaining messages are then cleared, so the
                // timeout fires at most once.
                if (activity.loginSuccess == STATUS_LOGIN_SUCCESS) {
                    activity.toHome();
                } else {
                    activity.toLogin();
                }
                EventUtil.onEvent("splashactivity_timeout");
                removeCallbacksAndMessages(null);
            }
        }
    }

    private void registerLoginResultBroadCastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("TAG_LOGIN_AGGREGATION");
        filter.addAction("GAME_CENTER_UPDATE");
        filter.addAction("GAME_CENTER_UPDATE_ERROR");
        filter.addAction("TAG_SPLASH_AD_CLOSE");
        filter.addAction("TAG_SPLASH_AD_CLICK_BACK");
        filter.addAction("TAG_SPLASH_AD_ERROR");


        // Each broadcast first works out two readiness flags from the current state. These decide
        // whether a login result or a game-center event can trigger the jump.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A splash that is already finishing ignores every broadcast, so two events
                // arriving close together cannot open two pages.
                if (intent != null && !isFinishing()) { //已跳转的闪屏不再跳转
                    //只差游戏中心数据时是否可跳转：未走渠道闪屏，或渠道闪屏失败，或已展示并关闭且页面在前台
                    boolean isReadyToNextPageButGameCenter;

                    //只差登录结果时是否可跳转：游戏缓存已初始化或无需等待，且渠道闪屏条件满足
                    boolean isReadyToNextPageButLogin;

                    // A login result waits while the game cache is not initialized and no
                    // game-center event has arrived yet. In that case the later game-center
                    // broadcast calls toNextPage, using the stored login result.
                    if (!GameCacheManager.initialized && needWait) {
                        isReadyToNextPageButLogin = false;
                    } else if (isDoChannelAd) { //代表吊起了渠道闪屏
                        if (loadAdResult == RESULT_ERROR) {
                            isReadyToNextPageButLogin = true;  //渠道闪屏吊起失败，满足跳转条件
                        } else if (loadAdResult == RESULT_SUCCESS && isAdClosed && isTop) {
                            //渠道闪屏展示成功并已关闭，且页面在前台
                            isReadyToNextPageButLogin = true;
                        } else {
                            isReadyToNextPageButLogin = false;
                        }
                    } else {
                        isReadyToNextPageButLogin = true;
                    }

                    // Same ad rule as above, without the cache condition. A game-center event is
                    // itself what the login path waits for.
                    if (isDoChannelAd) {
                        if (loadAdResult == RESULT_ERROR) {
                            isReadyToNextPageButGameCenter = true;  //渠道闪屏吊起失败，满足跳转条件
                        } else if (loadAdResult == RESULT_SUCCESS && isAdClosed && isTop) {
                            //渠道闪屏展示成功并已关闭，且页面在前台
                            isReadyToNextPageButGameCenter = true;
                        } else {
                            isReadyToNextPageButGameCenter = false;
                        }
                    } else {
                        isReadyToNextPageButGameCenter = true; //没有走渠道闪屏，则一定满足跳转条件
                    }

                    String action = intent.getAction();
                    if ("TAG_LOGIN_AGGREGATION".equals(action)) {
                        // A code of 1 means success. Any other value, including the -1 default,
                        // counts as a failure. The result is stored even when it is not yet ready
                        // to jump, so a later event can still act on it.
                        int code = intent.getIntExtra(AppSDKInit.LOGIN_RESULT, -1);  //登录结果的两种情况。1，登录成功，如果跳转条件满足，跳转大厅，2，登录失败，如果跳转条件满足，跳转登录
                        // Example: after a channel ad shows successfully, login succeeds while the
                        // ad is still open, so loginSuccess is 1 but no jump happens. When the ad
                        // closes, doADClose sends TAG_SPLASH_AD_CLOSE. With the cache ready and
                        // the page in front, toNextPage then calls toHome.
                        if (code == 1) {
                            loginSuccess = STATUS_LOGIN_SUCCESS;
                            if (isReadyToNextPageButLogin) {
                                toHome();
                            }
                        } else {
                            loginFailToastText = intent.getStringExtra(AppSDKInit.LOGIN_TOAST_TEXT);
                            loginSuccess = STATUS_LOGIN_ERROR;
                            if (isReadyToNextPageButLogin) {
                                EventUtil.onEvent("gamecollection_loginfail");
                                toLogin();
                            }
                        }
                    } else if ("GAME_CENTER_UPDATE".equals(action)) {
                        if (!isGameCenterUpdate) {
                            needWait = false;
                            isGameCenterUpdate = true;
                            if (isReadyToNextPageButGameCenter) {
                                toNextPage();
                                LogUtil.d("cdh TAG_GAMECENTER_UPDATE");
                            }
                        }
                    } else if ("GAME_CENTER_UPDATE_ERROR".equals(action)) {
                        if (!isGameCenterUpdate) {
                            needWait = false;
                            isGameCenterUpdate = true;
                            if (isReadyToNextPageButGameCenter) {
                                toNextPage();
                                LogUtil.d("cdh TAG_GAMECENTER_UPDATE_ERROR");
                            }
                        }
                    } else if ("TAG_SPLASH_AD_CLOSE".equals(action)) {
                        //渠道闪屏关闭：游戏缓存已就绪且页面在前台时跳转
                        if (GameCacheManager.initialized || !needWait) {
                            if (isTop) {
                                toNextPage();
                                LogUtil.d("cdh TAG_SPLASH_AD_CLOSE");
                            }
                        }
                    } else if ("TAG_SPLASH_AD_CLICK_BACK".equals(action)) {
                        //点击渠道闪屏后返回本页面：游戏缓存已就绪时跳转
                        if (isDoChannelAd && (GameCacheManager.initialized || !needWait)) {
                            toNextPage();
                            LogUtil.d("cdh TAG_SPLASH_AD_CLICK_BACK");
                        }

                    } else if ("TAG_SPLASH_AD_ERROR".equals(action)) {
                        //渠道闪屏失败：游戏缓存已就绪时跳转
                        if (GameCacheManager.initialized || !needWait) {
                            toNextPage();
                            LogUtil.d("cdh TAG_SPLASH_AD_ERROR");
                        }
                    }
                }
            }
        };

        // Registered through the app's local broadcast wrapper, so only broadcasts sent through
        // that wrapper are delivered.
        BroadcastManager.getInstance().registerLocalReceiver(this, receiver, filter);
    }

    /**
     * Jumps only when a login result is known. While loginSuccess is still 0, nothing happens
     * until the login broadcast or the timeout acts on it.
     */
    private void toNextPage() {
        if (loginSuccess == STATUS_LOGIN_SUCCESS) {
            toHome();
        } else if (loginSuccess == STATUS_LOGIN_ERROR) {
            EventUtil.onEvent("gamecollection_loginfail");
            toLogin();
        }
    }


}
