/*
 * Builds the hall home screen from a background image, a reversed horizontal menu row with a
 * notice icon and red dot, and a game aggregation card. Menu entries come first from a disk cache
 * and then from the server, and the menuAnswered flag lets the server answer win. refreshData
 * parses home page rows into the shared fields mDatas, mRecommondApps, folderName, folderList and
 * hasMore. initUiWithGameCount hands those fields to the card once, guarded by initCard, and
 * defers while the game cache is uninitialized and needWait holds. Local broadcasts for downloads,
 * game center errors, opened games and location changes keep the card in step, and a location
 * change resets initCard and reloads both data sources.
 */
package com.cymevo.m.hallhomemodule.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ct108.download.DownloadTask;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.cymevo.m.ctthread.ThreadManager;
import com.cymevo.m.hallhomemodule.R;
import com.cymevo.m.hallhomemodule.bean.HomePageBg;
import com.cymevo.m.hallhomemodule.bean.HomePageRow;
import com.cymevo.m.hallhomemodule.request.GameAggregationRequestManager;
import com.cymevo.m.hallhomemodule.request.HallModuleRequestManager;
import com.cymevo.m.hallhomemodule.sp.GameAggregationConfigManager;
import com.cymevo.m.hallhomemodule.ui.adapter.HomeTopMenuAdapter;
import com.cymevo.m.hallhomemodule.ui.aggregation.GameAggregationCard;
import com.cymevo.m.hallhomemodule.ui.aggregation.HomeShowLogic;
import com.cymevo.m.hallhomemodule.ui.aggregation.IGameView;
import com.cymevo.m.hallhomemodule.util.HomePageBgManager;
import com.uc108.ctimageloader.HallFrescoImageLoader;
import com.uc108.ctimageloader.HallImageLoader;
import com.uc108.ctimageloader.listener.CtControllerListener;
import com.uc108.ctimageloader.model.CtImageSize;
import com.uc108.ctimageloader.view.CtSimpleDraweView;
import com.uc108.gamecenter.commonutils.utils.CacheHelper;
import com.uc108.gamecenter.commonutils.utils.CollectionUtils;
import com.uc108.gamecenter.commonutils.utils.LogUtil;
import com.uc108.gamecenter.commonutils.utils.PxUtils;
import com.uc108.gamecenter.commonutils.utils.Utils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.api.hallhome.HallHomeApi;
import com.uc108.mobile.api.hallhome.bean.Advertisement;
import com.uc108.mobile.api.hallhome.bean.HomePageCardItem;
import com.uc108.mobile.api.profile.bean.FoundModule;
import com.uc108.mobile.basecontent.BaseFragment;
import com.uc108.mobile.basecontent.utils.EventUtil;
import com.uc108.mobile.broadcast.BroadcastActions;
import com.uc108.mobile.broadcast.BroadcastManager;
import com.uc108.mobile.gamelibrary.broadcast.GameBroadCastManager;
import com.uc108.mobile.gamelibrary.cache.GameCacheManager;
import com.uc108.mobile.gamelibrary.download.GameDownloadManager;
import com.uc108.mobile.gamelibrary.download.listener.GameDownloadListener;
import com.uc108.mobile.gamelibrary.request.GameRequestManager;
import com.uc108.mobile.gamelibrary.util.GameUtils;
import com.uc108.mobile.gamelibrary.util.HallBuildinGameManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 大厅首页游戏聚合页面
 */
public class GameAggregationHomeFragment extends BaseFragment implements IGameView.OnItemClickListener, IGameView.FolderBitmapCallback {
    private static final String TAG = "GameAggregation";
    /**
     * While true and the game cache is not initialized, initUiWithGameCount defers building the
     * card. The game center error broadcast and a failed home page request set it to false so the
     * card is built anyway.
     */
    private boolean needWait = true;
    /**
     * Set once the card has received its data, after which initUiWithGameCount returns early until
     * a location change clears it. onGameCenterUpdate reads it to choose between a first build and
     * re-feeding the card.
     */
    private boolean initCard = false;
    /**
     * Games for the card, taken from the first card item's collectApps, a plain App list, or the
     * built-in defaults when it and the recommended list are both empty.
     */
    private List<HomePageCardItem.App> mDatas;
    /**
     * Apps of the first recommended folder, null when the server sent none. Its emptiness together
     * with mDatas decides whether the card can be built at all.
     */
    private List<HomePageCardItem.App> mRecommondApps;
    private List<HomePageCardItem.CollectionRecommend> folderList;
    private String folderName;
    private boolean hasMore;
    /**
     * Kept in a field, unlike the other receivers, which exist only inside their register methods.
     */
    private BroadcastReceiver gameCenterErrorReceiver;

    private CtSimpleDraweView bgView;
    private View topMenuView;
    private GameAggregationCard gameConnection;
    private RecyclerView secondMenuRecyclerView;
    HomeTopMenuAdapter secondMenuAdapter;
    /**
     * Set in onAttach and nulled in onDetach, so request callbacks that arrive after detaching
     * skip the progress dialog.
     */
    private HallHomeActivity mActivity;
    private CtSimpleDraweView noticeIgv;
    private FoundModule noticeFoundModule;
    private ImageView redPointIgv;

    private int headerWidth;
    private int headerHeight;
    /**
     * Menu entries with topposition 2 other than the notice entry. The capped result of
     * dealFoundModuleSize is stored back here before it reaches the adapter.
     */
    private List<FoundModule> secondMenuFoundModuleList = new ArrayList<>();
    private CacheHelper<List<FoundModule>> menuFoundModuleCache = new CacheHelper<>();
    /**
     * Set by a successful server menu answer. The cache listener checks it so that a cache read
     * finishing later cannot overwrite newer data.
     */
    private boolean menuAnswered;
    private final String CACHE_MENU_DATA_HALL_HOME = "CACHE_MENU_DATA_HALL_HOME";
    private final int TOPMENU_MAX_SIZE = 6;
    private final int SECONDMENU_MAX_SIZE = 5;
    private View statusView;


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Asks for the full game list only while the game cache is still uninitialized, the same
        // condition initUiWithGameCount waits on.
        if (!GameCacheManager.initialized) {
            GameRequestManager.getInstance().getListAllGame(false, true);
        }
        bgView = view.findViewById(R.id.igv_bg);
        HomePageBgManager.getInstance().loadHomePageImage(bgView);

        // bgView must be assigned before this call, because setCropCenter and showCacheData inside
        // initUi use it.
        initUi(view);
        // The cache load, menu request and receiver registrations are posted, so they run in a
        // later main-thread pass after initUi has created the views and adapter that their
        // callbacks touch.
        ThreadManager.getInstance().getMainThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                //加载菜单缓存
                loadMenuCache();
                //请求菜单数据
                getMenuData();
                //注册下载的广播
                registerDownloadBrodacastReceiver();
                //注册游戏中心错误的广播
                registerGameCenterErrorBroadcastReceiver();
                //注册包名相关的广播
                registerPackageBroadcastReceiver();
                //注册游戏被打开的广播
                registerOpenGameBroadcast();
                //注册位置变更的广播
                registerLocationBroadcastReceiver();
                //处理红点
                updateNoticeRedPoint();
            }
        });
    }

    /**
     * 显示通知是否有消息的小红点
     */
    public void updateNoticeRedPoint() {
        // redPointIgv is assigned only in initUi, so this check covers calls made before the view
        // exists.
        if (redPointIgv != null) {
            if (ApiManager.getFriendApi().isNoticeHaveNewMsg()) {
                redPointIgv.setVisibility(View.VISIBLE);
            } else {
                redPointIgv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 加载菜单缓存
     */
    private void loadMenuCache() {
        // The listener receives the list that getMenuData saved under the same key. A missing or
        // empty cache leaves the adapter and notice icon untouched.
        menuFoundModuleCache.openObject(CACHE_MENU_DATA_HALL_HOME, new CacheHelper.CacheListener<List<FoundModule>>() {
            @Override
            public void onRead(List<FoundModule> foundModules) {
                // the server's answer, when it came first, is newer than the cache
                if (menuAnswered) {
                    return;
                }
                if (!CollectionUtils.isEmpty(foundModules)) {
                    dealMenuData(foundModules);

                    // Capping runs after dealMenuData has already pulled out the notice entry. For
                    // example, seven other topposition 2 entries are cut to the first five.
                    secondMenuFoundModuleList = dealFoundModuleSize(secondMenuFoundModuleList, SECONDMENU_MAX_SIZE);
                    secondMenuAdapter.setData(secondMenuFoundModuleList);
                    doNoticeData();
                }

            }
        });
    }

    /**
     * Returns a subList view of the first maxSize items, the input itself when it is short enough,
     * or a new empty list for null. For example, 7 entries with maxSize 5 give entries 0 to 4.
     */
    private List<FoundModule> dealFoundModuleSize(List<FoundModule> foundModuleList, int maxSize) {
        if (foundModuleList == null) {
            return new ArrayList<>();
        }
        return foundModuleList.size() > maxSize ? foundModuleList.subList(0, maxSize) : foundModuleList;
    }

    /**
     * Picks how to load the notice icon. With no notice entry it loads the bundled drawable, a URL
     * ending in .gif goes through the loader with its boolean flag set to true, and any other URL
     * uses the plain loader.
     */
    private void doNoticeData() {
        if (noticeFoundModule == null) {
            HallFrescoImageLoader.loadImage(noticeIgv, "res:///" + R.drawable.icon_notice_hallhome);
        } else if (noticeFoundModule.iconUrl != null && noticeFoundModule.iconUrl.endsWith(".gif")) {
            // Skips loading when the view's lastSetPicture is contained in the URL, so a repeated
            // menu answer does not reload the same GIF.
            if (noticeIgv.lastSetPicture == null || !noticeFoundModule.iconUrl.contains(noticeIgv.lastSetPicture)) {
                HallImageLoader.getInstance()
                        .loadImage(noticeIgv, Uri.parse(noticeFoundModule.iconUrl), true, new CtControllerListener() {
                            @Override
                            public void onSubmit(String id, Object callerContext) {

                            }

                            @Override
                            public void onFinalImageSet(String id, CtImageSize size, Animatable animatable) {

                            }

                            @Override
                            public void onIntermediateImageSet(String id, CtImageSize size) {

                            }

                            @Override
                            public void onIntermediateImageFailed(String id, Throwable error) {

                            }

                            @Override
                            public void onFailure(String id, Throwable throwable) {
                                noticeIgv.lastSetPicture = "";
                            }

                            @Override
                            public void onRelease(String id) {

                            }
                        });
            }
        } else {
            HallFrescoImageLoader.loadImage(noticeIgv, noticeFoundModule.iconUrl);
        }
    }

    /**
     * 请求菜单数据
     */
    private void getMenuData() {
        //更新之前记得把通知置为空
        noticeFoundModule = null;
        // On success the server answer replaces whatever the cache produced and is saved for the
        // next start. On failure or error the current menu stays as it is.
        HallModuleRequestManager.getMenuData(new HallHomeApi.MenuDataListener() {
            @Override
            public void onGetMenus(List<FoundModule> foundModules, JSONArray version, boolean isSuccess) {
                if (isSuccess) {
                    // the cache answer may have set it after the request was sent
                    noticeFoundModule = null;
                    menuAnswered = true;
                    // dealMenuData clears the list first, so a successful but empty answer empties
                    // the menu row and resets the notice icon to the bundled drawable.
                    dealMenuData(foundModules);

                    secondMenuFoundModuleList = dealFoundModuleSize(secondMenuFoundModuleList, SECONDMENU_MAX_SIZE);
                    secondMenuAdapter.setData(secondMenuFoundModuleList);
                    doNoticeData();
                    // The raw list is saved, not the capped one, so the cache path repeats the
                    // same filtering and capping.
                    menuFoundModuleCache.saveObject(CACHE_MENU_DATA_HALL_HOME, foundModules);
                }
            }

            @Override
            public void onError() {

            }
        }, 9);
    }

    /**
     * Rebuilds secondMenuFoundModuleList from the entries with topposition 2, and the entry with
     * menuCode Fggxx becomes the notice entry instead of a menu item. When several entries match,
     * the last one wins, and entries at other positions are dropped. A null or empty input leaves
     * the list empty and the notice entry unchanged.
     */
    private void dealMenuData(List<FoundModule> foundModules) {
        secondMenuFoundModuleList.clear();
        if (!CollectionUtils.isEmpty(foundModules)) {
            for (FoundModule f : foundModules) {
                if (f.topposition == 2) {
                    if (!f.menuCode.equals("Fggxx")) {
                        secondMenuFoundModuleList.add(f);
                    } else {
                        noticeFoundModule = f;
                    }
                }
            }
        }
    }


    private void registerGameCenterErrorBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("GAME_CENTER_UPDATE_ERROR");
        // On the error broadcast the card is built from whatever mDatas holds, without waiting any
        // longer for the game cache.
        gameCenterErrorReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //停止等待
                needWait = false;
                initUiWithGameCount(mDatas);
            }
        };
        BroadcastManager.getInstance().registerLocalReceiver(GameAggregationHomeFragment.this, gameCenterErrorReceiver, filter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gameaggregationhome, container, false);
    }

    private void initUi(View view) {
        HomeShowLogic.getInstance().setAnimView((CtSimpleDraweView) view.findViewById(R.id.iv_anim));

        //isReverse = true  说明这个view 的layout是反过来的
        secondMenuRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_secondmenu);
        // The third argument reverses the layout, so item 0 sits at the right end of the
        // horizontal row.
        LinearLayoutManager secondMenuLinearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, true);
        secondMenuRecyclerView.setLayoutManager(secondMenuLinearLayoutManager);
        secondMenuAdapter = new HomeTopMenuAdapter(mContext);
        secondMenuRecyclerView.setAdapter(secondMenuAdapter);
        //控制item之间的间隔
        int divider = (Utils.displayMetrics().widthPixels - PxUtils.dip2px(299f)) / 5;
        // divider spreads the screen width left over after 299dp across five gaps. For example,
        // 1080px at 3x density gives (1080 - 897) / 5 = 36px. Item 0, at the right end, gets no
        // offset, and the gaps are skipped entirely when the screen is too narrow.
        secondMenuRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (divider > 0 && parent.getChildLayoutPosition(view) != 0) {
                    outRect.right = divider;
                }
            }
        });

        topMenuView = view.findViewById(R.id.ll_topmenu);
        gameConnection = (GameAggregationCard) view.findViewById(R.id.game_connection);
        gameConnection.setOnItemClickListener(this);

        // The folder bitmap callback is attached only until the guide has been shown once.
        // onGetBitmapCallback stores that flag.
        boolean guideShowed = GameAggregationConfigManager.getInstance().getBooleanValue(KEY_GUIDE_SHOWED, false);
        if (!guideShowed) {
            gameConnection.setFolderBitmapCallback(this);
        }
        // The focus point is set before showCacheData loads the background, and getHomePageData
        // then starts the card data request.
        setCropCenter();
        showCacheData();
        getHomePageData();
        GameRequestManager.getInstance().uploadInstallAllAppsAndGames();
        statusView = view.findViewById(R.id.view_status_bar);
        int statusBarHeight = Utils.getStatusBarHeight();
        // On KitKat and later the placeholder is sized to the status bar height so content starts
        // below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
            statusView.setLayoutParams(params);
        }
        noticeIgv = (CtSimpleDraweView) view.findViewById(R.id.igv_notice);
        noticeIgv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiManager.getHallApi().openMessageCenterActivity(mContext);
                EventUtil.onEvent("news_notice_click");
            }
        });
        redPointIgv = (ImageView) view.findViewById(R.id.igv_redpoint);
    }

    /**
     * Screens wider than 750:1334 crop around the vertical centre, and narrower or equal ones keep
     * the top. For example, 1080x1920 gives 0.5625 against about 0.5622, so y is 0.5, while
     * 720x1440 gives 0.5, so y is 0. Horizontally the crop is always centred.
     */
    private void setCropCenter() {
        GenericDraweeHierarchy hierarchy = bgView.getHierarchy();
        hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
        float hallHomeWidth = 750;
        float hallHomeHeight = 1334;
        int width = Utils.displayMetrics().widthPixels;
        int height = Utils.displayMetrics().heightPixels;
        PointF pointF = new PointF();
        pointF.x = 0.5f;
        if (width * 1.0f / height > hallHomeWidth / hallHomeHeight) {
            pointF.y = 0.5f;
        } else {
            pointF.y = 0.0f;
        }
        hierarchy.setActualImageFocusPoint(pointF);
    }

    private void showCacheData() {
        // Loads the background URL reported by the hall home API into the same view that
        // HomePageBgManager loaded earlier in onViewCreated.
        String url = ApiManager.getHallHomeApi().getHomePageBg();
        HallImageLoader.getInstance().loadImage(bgView, url, true, null);
    }

    /**
     * 使用内置的默认游戏展示
     */
    private void showGameCache() {
        // Routes the built-in games through refreshData, where the App-list branch sets mDatas.
        List<HomePageCardItem.App> gameCacheList = getDefaultGames();
        refreshData(gameCacheList);
    }

    /**
     * 获取首页数据
     */
    private void getHomePageData() {
        LogUtil.e("getHomePageData start  " + System.currentTimeMillis());
        // The progress dialog is shown only while attached, and both callbacks close it through
        // dismissProgressDialog.
        if (mActivity != null) {
            mActivity.showProgressDialog();
        }
        GameAggregationRequestManager.getNewHomePageData(new GameAggregationRequestManager.HomePageDataListener() {
            @Override
            public void onResult(List<HomePageBg> homePageBgList, List<HomePageRow> homePageRowList, List<HomePageCardItem.HomePageAdvertisement> homePageAdvertisementList) {
                dismissProgressDialog();
                // Non-empty rows go to refreshData, and an empty or null result falls back to the
                // built-in games.
                if (CollectionUtils.isNotEmpty(homePageRowList)) {
                    refreshData(homePageRowList);
                } else {
                    //没有返回数据时，使用默认游戏来展示
                    showGameCache();
                }
                ApiManager.getHallApi().resetActivityBg(mContext);
            }

            @Override
            public void onError(int errorCode) {
                dismissProgressDialog();
                // Like the error broadcast, this stops waiting. It also drops any recommended
                // folder name and shows the built-in games.
                needWait = false;
                folderName = null;
                showGameCache();
            }
        }, mContext.getRequestTag());
    }

    private void dismissProgressDialog() {
        if (mActivity != null) {
            mActivity.dismissProgressDialog();
        }
    }

    /**
     * 屏幕内容进行调整
     */
    private <T> void refreshData(List<T> list) {
        // Accepts either server rows or a plain App list. When both the new list and
        // mRecommondApps are empty, the card shows its error state, for example when the built-in
        // defaults are empty and no earlier recommendation exists.
        if (CollectionUtils.isEmpty(list) && CollectionUtils.isEmpty(mRecommondApps)) {
            gameConnection.loadError();
            return;
        }
        // An empty list with an earlier recommendation still builds the card from the recommended
        // apps alone, with null games.
        if (CollectionUtils.isEmpty(list)) {
            initUiWithGameCount(null);
            return;
        }
        // The first element chooses the branch, and the later casts assume every element has that
        // same type.
        Object object = list.get(0);

        if (object instanceof HomePageRow) {//说明是新的数据走新的逻辑
            HomePageRow gameAggregation = null;
            for (T appRow : list) {
                // Only the first row whose showType is 601 is used, and null rows are skipped.
                if (appRow != null && ((HomePageRow) appRow).showType == 601) {
                    gameAggregation = (HomePageRow) appRow;
                    break;
                }
            }
            if (gameAggregation != null) {
                List<HomePageCardItem> cardItems = gameAggregation.cardContentList;
                if (CollectionUtils.isNotEmpty(cardItems)) {
                    // Only the first card item of that row is read, and all five shared fields
                    // come from its extraContent.
                    mDatas = cardItems.get(0).extraContent.collectApps;
                    folderList = cardItems.get(0).extraContent.collectionFolderList;
                    hasMore = cardItems.get(0).extraContent.showMoreGames > 0;
                    List<HomePageCardItem.CollectionRecommend> recommondList = cardItems.get(0).extraContent.collectionRecommend;
                    if (CollectionUtils.isNotEmpty(recommondList)) {
                        mRecommondApps = recommondList.get(0).folderApps;
                        folderName = recommondList.get(0).folderName;
                    } else {
                        mRecommondApps = null;
                        folderName = null;
                    }
                    // When the game aggregation API reports this channel, the collected apps are
                    // also passed to the game cache.
                    if (ApiManager.getGameAggregationApi().isTcyChannel()) {
                        GameCacheManager.getInstance().initInsallApkGame(cardItems.get(0).extraContent.collectApps);
                    }
                }
                //当数据为空时，走默认逻辑
                if (CollectionUtils.isEmpty(mDatas) && CollectionUtils.isEmpty(mRecommondApps)) {
                    mDatas = getDefaultGames();
                }
            } else {
                // With no matching row, mRecommondApps and folderName keep their earlier values in
                // this branch.
                mDatas = getDefaultGames();
            }

        } else if (object instanceof HomePageCardItem.App) {
            // Unchecked cast, which holds because the first element was an App.
            mDatas = (List<HomePageCardItem.App>) list;
        }
        initUiWithGameCount(mDatas);
    }


    /**
     * 处理游戏位下的广告
     */
    private List<Advertisement> dealAdvertisement(HomePageCardItem.HomePageAdvertisement homePageAdvertisement) {
        List<Advertisement> list = null;
        if (homePageAdvertisement != null && homePageAdvertisement.advertList != null) {
            list = new ArrayList<>();
            for (HomePageCardItem.HomePageItemAdvertisement item : homePageAdvertisement.advertList) {
                if (item != null) {
                    list.add(item.advertList.get(0));
                }
            }
        }

        return list;
    }


    /**
     * 当得到游戏中心信号时，刷新游戏布局
     */
    private void initUiWithGameCount(List<HomePageCardItem.App> datas) {
        // Returns when the card is already built or there is nothing to show. For example, null
        // datas with a non-empty recommended list still goes on.
        if (initCard || (CollectionUtils.isEmpty(datas) && CollectionUtils.isEmpty(mRecommondApps))) {
            return;
        }
        //游戏中心未初始化且仍需等待时，暂不初始化
        if (!GameCacheManager.initialized && needWait) {
            return;
        }
        // initCard is set only after the card is fed, so every deferred call can retry until one
        // gets through.
        gameConnection.initUiWithGameCount(datas, mRecommondApps, folderName, folderList, hasMore);
        initCard = true;
    }


    /**
     * 注册广播
     */
    private void registerDownloadBrodacastReceiver() {
        // Each callback forwards to the card only when it exists. onDownloadUpdated also skips
        // silent tasks.
        GameBroadCastManager.GameDownloadBroadcastReceiver mDownloadBroadcastReceiver = new GameBroadCastManager.GameDownloadBroadcastReceiver(new GameDownloadListener() {
            @Override
            public void onNewDownload(DownloadTask task) {
                if (gameConnection != null) {
                    gameConnection.onNewDownload(task);
                }
            }

            @Override
            public void onDownloadUpdated(DownloadTask task) {
                if (!task.getIsSilent() && gameConnection != null) {
                    gameConnection.updateDownloadStatus(task, false);
                }
            }

            @Override
            public void onDownloadSuccessed(DownloadTask task) {
                if (gameConnection != null) {
                    gameConnection.updateDownloadStatus(task, false);
                }
            }

            @Override
            public void onDownloadStart(DownloadTask task) {
                if (gameConnection != null) {
                    gameConnection.updateDownloadStatus(task, false);
                }
            }

            @Override
            public void onDownloadRetry(DownloadTask task) {
                if (gameConnection != null) {
                    gameConnection.updateDownloadStatus(task, false);
                }
            }

            @Override
            public void onDownloadResumed(DownloadTask task) {
                if (gameConnection != null) {
                    gameConnection.updateDownloadStatus(task, false, IGameView.DownloadStatus.RESUME);
                }
            }

            @Override
            public void onDownloadPaused(DownloadTask task) {
                if (gameConnection != null) {
                    gameConnection.updateDownloadStatus(task, false, IGameView.DownloadStatus.PAUSE);
                }
            }

            @Override
            public void onDownloadFailed(DownloadTask task) {
                if (gameConnection != null) {
                    gameConnection.updateDownloadStatus(task, false);
                }
            }

            @Override
            public void onDownloadCanceled(DownloadTask task) {
                if (gameConnection != null) {
                    gameConnection.updateDownloadStatus(task, false, IGameView.DownloadStatus.CANCEL);
                    // A canceled download whose game is not installed according to the cached bean
                    // is also removed from the card.
                    AppBean bean = GameCacheManager.getInstance().getAppCache(task.getId());
                    if (!GameUtils.isGameInstalled(bean)) {
                        gameConnection.onGameUnInstall(task.getId());
                    }
                }
            }

            @Override
            public void onApkInstall(String packageName) {
                if (gameConnection != null) {
                    gameConnection.updateDownloadStatus(packageName, false);
                    AppBean bean = GameCacheManager.getInstance().getAppCache(packageName);
                    // Installed apps whose cached appType is 3 are added to HomeShowLogic, and the
                    // folder item is refreshed.
                    if (bean != null && bean.appType == 3) {
                        HomeShowLogic.getInstance().addItem(bean);
                        gameConnection.updateFolderItem();
                    }
                }
            }

            @Override
            public void onIngoreUpdate(AppBean bean) {
                if (gameConnection != null && bean != null) {
                    // Looks up the package's current download task and marks it canceled in the
                    // card.
                    DownloadTask task = GameDownloadManager.getInstance().getDownloadTask(bean.gamePackageName);
                    gameConnection.updateDownloadStatus(task, false, IGameView.DownloadStatus.CANCEL);
                }
            }

            @Override
            public void onApkUnInstall(String packageName) {
                if (gameConnection != null) {
                    gameConnection.updateDownloadStatus(packageName, false);
                    //当应用被卸载的时候
                    gameConnection.onGameUnInstall(packageName);
                }
            }

            @Override
            public void onGameCenterUpdate() {
                // Before the first build this tries the guarded initUiWithGameCount path, and
                // afterwards it feeds the current shared fields to the card again.
                if (!initCard) {//尚未初始化时先初始化画面
                    initUiWithGameCount(mDatas);
                } else if (gameConnection != null) {
                    gameConnection.initUiWithGameCount(mDatas, mRecommondApps, folderName, folderList, hasMore);
                }
            }
        });
        // Registered against this fragment, like the local receivers.
        GameBroadCastManager.getInstance().registerDownloadBroadcastReceiver(this, mDownloadBroadcastReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 拿到默认的游戏列表
     */
    private List<HomePageCardItem.App> getDefaultGames() {
        // Builds App entries from the built-in game beans with only appCode and packageName set,
        // each marked as installed. An empty built-in list gives an empty result.
        List<HomePageCardItem.App> list = new ArrayList<>();
        List<AppBean> appbeans = HallBuildinGameManager.getInstance().getBuildinAppBeans();
        for (AppBean bean : appbeans) {
            HomePageCardItem.App app = new HomePageCardItem.App();
            app.appCode = bean.gameAbbreviation;
            app.isInstalled = true;
            app.packageName = bean.gamePackageName;
            list.add(app);
        }
        return list;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any other activity.
        mActivity = (HallHomeActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    /**
     * 注册地址变更广播
     */
    private void registerLocationBroadcastReceiver() {
        BroadcastReceiver mLocationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Clearing initCard lets the reloaded data rebuild the card. HomeShowLogic is
                // cleared, and both the home page and menu requests run again.
                initCard = false;
                HomeShowLogic.getInstance().clear();
                getHomePageData();
                getMenuData();
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.TAG_LOCATION_MODIFY);
        BroadcastManager.getInstance().registerLocalReceiver(this, mLocationBroadcastReceiver, intentFilter);
    }

    private void registerPackageBroadcastReceiver() {
    }

    @Override
    public void onItemClick(String folderName, View view, int position) {
        // Hides the card and top menu while the folder popup is showing, and isPopupWindowShow
        // restores them.
        gameConnection.setVisibility(View.INVISIBLE);
        topMenuView.setVisibility(View.INVISIBLE);
        gameConnection.showPopUpWindow(folderName, view, position);
    }

    public boolean isPopupWindowShow() {
        // Asks the card whether a popup is showing, passing true. When one is, it makes visible
        // again the views that onItemClick hid.
        boolean isShown = gameConnection.isPopupWindowShow(true);
        if (isShown) {
            if (gameConnection.getVisibility() == View.INVISIBLE) {
                gameConnection.setVisibility(View.VISIBLE);
            }
            topMenuView.setVisibility(View.VISIBLE);
        }
        return isShown;
    }

    private void registerOpenGameBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_OPEN_GAME");
        BroadcastManager.getInstance().registerLocalReceiver(this, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts without the gamePackageName extra are ignored.
                if (intent.hasExtra("gamePackageName")) {
                    String packageName = intent.getStringExtra("gamePackageName");
                    gameConnection.onGameOpen(packageName);
                }

            }
        }, intentFilter);
    }

    /**
     * 当游戏被卸载的时候
     */
    public void onGameUnInstall(String packageName) {
        //推荐文件夹中的游戏被卸载时不移除，其他游戏直接移除
        boolean inRecommendFolder = false;
        // The recommended-folder check runs only when mDatas is non-empty. Otherwise every package
        // is passed on for removal.
        if (CollectionUtils.isNotEmpty(mDatas)) {
            if (CollectionUtils.isNotEmpty(mRecommondApps)) {
                for (HomePageCardItem.App app : mRecommondApps) {
                    if (TextUtils.equals(app.packageName, packageName)) {
                        inRecommendFolder = true;
                        break;
                    }
                }
            }
        }
        if (!inRecommendFolder) {
            gameConnection.onGameUnInstall(packageName);
        }
    }

    /**
     * 游戏中心合集下  第一次出现的时候,对添加新游戏的文件夹进行特殊引导
     */
    @Override
    public void onGetBitmapCallback(Bitmap bitmap, int folderId, int[] location) {
        // The guide shows only while the activity is alive, and the flag is stored only then, so a
        // skipped guide is offered again on a later start.
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.showGuide(bitmap, folderId, location);
            GameAggregationConfigManager.getInstance().setBooleanValue(KEY_GUIDE_SHOWED, true);
        }
    }

    /**
     * An instance field initialized at construction, so it is set before initUi reads it.
     */
    private String KEY_GUIDE_SHOWED = "key_guide_showed";


    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the dot on every resume, in addition to the posted call made in onViewCreated.
        updateNoticeRedPoint();
    }
}
