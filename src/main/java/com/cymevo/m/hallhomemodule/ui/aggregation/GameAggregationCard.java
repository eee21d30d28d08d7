/*
 * Shows the home page's game area as one of several layouts (one game, two to three games, a grid
 * with folders, or a longer list) and keeps it in step with downloads, installs and folder popups.
 * The private initUiWithGameCount turns card data into AppBeans through the shared HomeShowLogic
 * singleton and decides whether the grid is used. When the grid is used it builds folders for
 * local and recommended games, then sends a local broadcast and hands the beans to a
 * GameViewFactory. Built views are cached per size bucket and reused. Download and install events
 * update the beans' folder task maps, then refresh the active view and every open
 * FolderPopupWindow.
 */
package com.cymevo.m.hallhomemodule.ui.aggregation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ct108.download.DownloadTask;
import com.cymevo.m.ctthread.ThreadManager;
import com.cymevo.m.hallhomemodule.R;
import com.cymevo.m.hallhomemodule.sp.GameAggregationConfigManager;
import com.cymevo.m.hallhomemodule.ui.FolderPopupWindow;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.gamecenter.commonutils.utils.CollectionUtils;
import com.uc108.gamecenter.commonutils.utils.LogUtil;
import com.uc108.gamecenter.commonutils.utils.PxUtils;
import com.uc108.gamecenter.commonutils.utils.Utils;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.api.gamelibrary.bean.GameMode;
import com.uc108.mobile.api.hallhome.bean.HomePageCardItem;
import com.uc108.mobile.broadcast.BroadcastManager;
import com.uc108.mobile.gamelibrary.cache.GameCacheManager;
import com.uc108.mobile.gamelibrary.download.GameDownloadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GameAggregationCard extends LinearLayout {
    private static final String CACHE_TYPE_1 = "cache_1";
    private static final String CACHE_TYPE_2 = "cache_2";
    private static final String CACHE_TYPE_4 = "cache_4";
    private static final String CACHE_TYPE_9 = "cache_9";
    /**
     * Built views keyed by the bucket from getCachekey, so at most one view per bucket is kept and
     * later data is shown in it.
     */
    private Map<String, IGameView> views = new HashMap<>();
    private GameViewFactory gameViewFactory;
    private static final int COUNT_1 = 1;
    private static final int COUNT_2 = 2;
    private static final int COUNT_4 = 4;
    private static final int COUNT_12 = 12;
    private String KEY_SHOW_GUIDE = "key_show_guide";
    private List<AppBean> appBeans;
    IGameView.OnItemClickListener onItemClickListener;
    IGameView.FolderBitmapCallback folderBitmapCallback;
    /**
     * Resolved once when the card is built; it is the name used to find the "my game" folder among
     * the beans.
     */
    String myGameStr = getResources().getString(R.string.my_game);
    /**
     * One popup per folder name, created on the first tap and reused; entries are dropped when
     * their folder is gone.
     */
    private Map<String, FolderPopupWindow> folderPopupWindowMap = new HashMap<>();
    HomeShowLogic aggregationLogic = HomeShowLogic.getInstance();

    public GameAggregationCard(Context context) {
        super(context);
    }

    public GameAggregationCard(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GameAggregationCard(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initUiWithGameCount(List<HomePageCardItem.App> datas, List<HomePageCardItem.App> local, String gameName, List<HomePageCardItem.CollectionRecommend> collectionRecommend, boolean isOfficial) {
        initUiWithGameCount(datas, local, gameName, false, collectionRecommend, isOfficial);
    }

    private void initUiWithGameCount(List<HomePageCardItem.App> datas, List<HomePageCardItem.App> local, String gameName, boolean isFourGameView, List<HomePageCardItem.CollectionRecommend> collectionRecommend, boolean isOfficial) {
        // The logic object is a shared singleton, so its folders and items from an earlier load
        // are cleared before the new data is read.
        aggregationLogic.clear();
        appBeans = aggregationLogic.getAppBeans(datas);
        // A caller that already forces the grid, such as loadError or updateFolderItem, skips the
        // check; otherwise showFourGameView decides.
        if (!isFourGameView) isFourGameView = showFourGameView(appBeans, datas);
        if (isFourGameView) {
            if (CollectionUtils.isNotEmpty(local)) {
                // Local games go into a folder named after gameName with the flag true, and each
                // recommended collection gets its own folder with the flag false.
                aggregationLogic.setupFolder(gameName, local, true);
            }

            if (CollectionUtils.isNotEmpty(collectionRecommend)) {
                for (HomePageCardItem.CollectionRecommend row : collectionRecommend) {
                    aggregationLogic.setupFolder(row.folderName, row.folderApps, false);
                }
            }
            if (isOfficial) {
                aggregationLogic.addFindGameItem();
            }
            // Runs after every setupFolder and the optional find-game item, so the folders are
            // built from the full set.
            aggregationLogic.addFolders();
        }

        // The broadcast goes out before the view is built, and it also goes out when the bean list
        // is empty and no view is built.
        notifyDataInited();
        initUiWithGameCount(appBeans, isFourGameView);

    }

    private void notifyDataInited() {
        Intent intent = new Intent();
        intent.setAction("ACTION_AGGREGATION_DATA_INITED");
        BroadcastManager.getInstance().sendLocalBroadcast(intent);
    }

    /**
     * Returns true when the grid layout should be used. Any list of four or more beans uses the
     * grid; shorter lists use it only when one of the checks below sends them there.
     */
    private boolean showFourGameView(List<AppBean> appBeans, List<HomePageCardItem.App> datas) {
        if (!CollectionUtils.isNotEmpty(appBeans) || appBeans.size() < COUNT_4) {
            List<AppBean> myGames = aggregationLogic.getMyGames();
            if (CollectionUtils.isEmpty(appBeans) && CollectionUtils.isEmpty(myGames))
                return true;
            // The earlier test rules out both lists being empty, so here myGames holds exactly one
            // game. It is added to appBeans, and the grid is used only when no bundled
            // "gameaggregation_" drawable exists for it.
            if (CollectionUtils.isEmpty(appBeans) && myGames.size() <= 1) {
                appBeans.addAll(myGames);
                int resId = getDrawableResId(myGames.get(0).gameAbbreviation);
                return resId <= 0;
            }
            if (CollectionUtils.isEmpty(appBeans)) return true;
            // Example: one card game with an icon url, and myGames holds only that same appId and
            // package name, gives false, so a single-game view is shown.
            if (appBeans.size() == 1) {
                int resId = getDrawableResId(appBeans.get(0).gameAbbreviation);
                if (TextUtils.isEmpty(appBeans.get(0).iconUrl) && resId <= 0) {
                    return true;
                }
                if (CollectionUtils.isEmpty(myGames))
                    return false;
                if (myGames.size() == 1 && TextUtils.equals(myGames.get(0).appId, appBeans.get(0).appId)
                        && TextUtils.equals(myGames.get(0).gamePackageName, appBeans.get(0).gamePackageName)) {
                    return false;
                }
            }
            // A game in myGames that is missing from the card list forces the grid, so that it can
            // appear in a folder.
            if (CollectionUtils.isNotEmpty(myGames)) {
                for (AppBean myGame : myGames) {
                    if (!appBeans.contains(myGame)) return true;
                }
            }
            // A plain layout needs an icon url for each shown game; one missing url forces the
            // grid.
            for (AppBean appBean : appBeans) {
                if (TextUtils.isEmpty(appBean.iconUrl)) return true;
            }
            return false;

        }
        return true;
    }

    /**
     * Order follows datas. A bean whose gameAbbreviation equals an app's appCode takes that app's
     * icon url and is added once for each match.
     */
    private List<AppBean> appToAppBean(List<HomePageCardItem.App> datas, List<AppBean> appBeans) {
        List<AppBean> newAppBeans = new ArrayList<>();
        if (!CollectionUtils.isEmpty(datas)) {
            for (HomePageCardItem.App app : datas) {
                for (AppBean appBean : appBeans) {
                    if (appBean.gameAbbreviation.equals(app.appCode)) {
                        appBean.iconUrl = app.iconUrl;
                        newAppBeans.add(appBean);
                    }
                }
            }
        }
        return newAppBeans;
    }

    private void initUiWithGameCount(List<AppBean> appBeans, boolean isFourGameView) {
        // An empty list leaves the current child views and padding as they are.
        if (CollectionUtils.isEmpty(appBeans)) return;
        removeAllViews();
        int realHeight = Utils.getRealHeight(getContext());
        int width = Utils.displayMetrics().widthPixels;
        int heightPadding = 0;
        // Integer division, so only screens at least twice as tall as wide get the extra padding.
        // Example: 2340 / 1080 = 2 gives 30dp, while 1920 / 1080 = 1 gives 0.
        if (realHeight / width >= 2) {
            heightPadding = PxUtils.dip2px(30);
        }
        // Small non-grid layouts get 12dp side padding and the full top padding; grid and longer
        // layouts get no side padding and half the top padding.
        if (!isFourGameView && appBeans.size() < COUNT_4) {
            setPadding(PxUtils.dip2px(12), heightPadding, PxUtils.dip2px(12), 0);
        } else {
            setPadding(0, heightPadding / 2, 0, 0);
        }
        // Runs before the factory is first created, since the factory keeps the callback it is
        // given.
        setNeedShowGuide();
        if (gameViewFactory == null)
            gameViewFactory = new GameViewFactory(this, onItemClickListener, folderBitmapCallback);
        // The key follows the item count and the grid choice, as the factory does. A cached view is
        // reused with the new data and is not rebuilt.
        String cacheKey = getCachekey(appBeans, isFourGameView);
        IGameView iGameView;
        if (views.containsKey(cacheKey)) {
            iGameView = views.get(cacheKey);
            gameViewFactory.setView(iGameView);
            gameViewFactory.setDatas(appBeans);
        } else {
            iGameView = gameViewFactory.getView(getContext(), appBeans, isFourGameView);
            views.put(cacheKey, iGameView);
        }
        addView(iGameView.getView());
        // A reused view also takes its data here, because setDatas only stores the list.
        gameViewFactory.showGame();
        updateAllFolderPopupWindow();
    }

    /**
     * Keeps the folder bitmap callback only when the stored preference or the logic asks for the
     * guide, and clears the logic flag. Otherwise the field is set to null, and it stays null
     * until setFolderBitmapCallback is called again.
     */
    private void setNeedShowGuide() {
        if (folderBitmapCallback != null) {
            boolean spNeedShow = GameAggregationConfigManager.getInstance().getBooleanValue(KEY_SHOW_GUIDE);
            if (spNeedShow || aggregationLogic.isNeedShowGuide())
                aggregationLogic.setNeedShowGuide(false);
            else folderBitmapCallback = null;
        }
    }

    private void updatePopupWindow(String gameName) {
        if (!CollectionUtils.isEmpty(folderPopupWindowMap)) {
            FolderPopupWindow folderPopupWindow = folderPopupWindowMap.get(gameName);
            if (folderPopupWindow != null)
                folderPopupWindow.updateView(gameName);
        }
    }

    private void updateAllFolderPopupWindow() {
        if (!CollectionUtils.isEmpty(folderPopupWindowMap)) {
            // The explicit iterator lets entries be removed during the walk; removing through the
            // map inside a for-each would throw ConcurrentModificationException.
            Iterator<Map.Entry<String, FolderPopupWindow>> it = folderPopupWindowMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, FolderPopupWindow> entry = it.next();
                // updateView returns whether the folder still exists; a popup whose folder is gone
                // is dropped from the map.
                boolean isFolderExist = entry.getValue().updateView(entry.getKey());
                if (!isFolderExist)
                    it.remove();
            }
        }
    }

    /**
     * Returns early when the package is not in the game cache or no beans are loaded. Silent tasks
     * skip the folder bookkeeping, but they still reach the success handling and the view refresh
     * below.
     */
    public void updateDownloadStatus(DownloadTask downloadTask, boolean isNeedAnim) {
        if (downloadTask == null) return;
        String gamePkgName = downloadTask.getId();
        AppBean appbean = GameCacheManager.getInstance().getAppCache(gamePkgName, GameMode.MODE_CLASSIC);
        if (appbean == null || CollectionUtils.isEmpty(appBeans)) return;
        if (!downloadTask.getIsSilent()) {
            for (AppBean bean : appBeans) {
                // Only folder beans (appType 100002) record the task. A folder takes it when it
                // contains the package, and the "my game" folder takes it in every case.
                if (bean.appType == 100002) {
                    if (bean.containsApp(downloadTask.getId())) {
                        bean.getFloderDownloadTaskStatus().put(downloadTask.getId(), downloadTask);
                    } else if (myGameStr.equals(bean.gameName)) {
                        bean.getFloderDownloadTaskStatus().put(downloadTask.getId(), downloadTask);
                    }
                }
                updateDownloadStatus(bean, false);
            }

        }
        boolean needUpdate = false;
        // Only a finished download reaches onDownloadSuccess. Folders are refreshed only when it
        // reports a change.
        if (downloadTask.getStatus() == DownloadTask.STATUS_SUCCESS) {
            needUpdate = aggregationLogic.onDownloadSuccess(downloadTask.getId());
        }
        // Runs for every status, before any folder rebuild, so the current view shows the new
        // state first.
        updateDownloadStatus(downloadTask, isNeedAnim, IGameView.DownloadStatus.NONE);
        if (needUpdate) {
            updateFolderItem();
        }
    }

    /**
     * Handles a download the user started. The item is refreshed with the start flag, the fly-in
     * animation plays when no popup is open, and folder task maps are updated and pruned. A
     * package not yet in "my game" is added to it one second later.
     */
    public void onNewDownload(DownloadTask downloadTask) {
        if (downloadTask == null || downloadTask.getIsSilent()) {
            LogUtil.d("onNewDownload err");
            return;
        }
        String gamePkgName = downloadTask.getId();
        AppBean downloadAppbean = GameCacheManager.getInstance().getAppCache(gamePkgName, GameMode.MODE_CLASSIC);
        if (gameViewFactory == null || downloadAppbean == null) return;

        updateDownloadStatus(gamePkgName, true);
        // isPopupWindowShow also updates the click timer, so a second call within 500 ms returns
        // false here even while a popup is open.
        if (!isPopupWindowShow(false)) {
            String animUrl = downloadAppbean.getClassicInfo().appIcon;
            HomeShowLogic.getInstance().loadAnimImg(animUrl);
            gameViewFactory.showStartDownloadAnim(downloadAppbean);
        }
        for (final AppBean appBean : appBeans) {
            if (appBean == null || appBean.appType != 100002) continue;
            boolean needAdd = false;
            if (appBean.containsApp(downloadTask.getId())) {
                appBean.getFloderDownloadTaskStatus().put(downloadTask.getId(), downloadTask);
            } else if (TextUtils.equals(appBean.gameName, CtGlobalDataCenter.applicationContext.getResources().getString(com.uc108.mobile.basecontent.R.string.my_game))) {
                needAdd = true;
                if (appBean.getFloderDownloadTaskStatus() != null)
                    appBean.getFloderDownloadTaskStatus().put(downloadTask.getId(), downloadTask);
            }
            // Ids are gathered first and removed after the loop, so the map is not changed while
            // it is being iterated.
            List<String> needRemoveTaskIds = new ArrayList<>();
            // drop folder task entries whose download no longer exists or is already done
            for (Map.Entry<String, DownloadTask> taskEntry : appBean.getFloderDownloadTaskStatus().entrySet()) {
                DownloadTask task = GameDownloadManager.getInstance().getDownloadTask(taskEntry.getKey());
                if (task == null) {
                    needRemoveTaskIds.add(taskEntry.getKey());
                } else {
                    // A task counts as done when finished size reaches total size. Entries with
                    // appType other than 1 are then removed, entries with appType 1 are kept until
                    // the task reports STATUS_INSTALLED, and entries whose app is not in the cache
                    // are kept.
                    if (task.getDownloadFinishedSize() >= task.getDownloadTotalSize()) {
                        String taskid = task.getId();
                        AppBean taskappbean = GameCacheManager.getInstance().getAppCache(taskid);
                        if (taskappbean == null) continue;
                        if (taskappbean.appType != 1) {
                            needRemoveTaskIds.add(taskEntry.getKey());
                        } else {
                            if (task.getStatus() == DownloadTask.STATUS_INSTALLED)
                                needRemoveTaskIds.add(taskEntry.getKey());
                        }
                    }
                }
            }
            if (needRemoveTaskIds.size() > 0) {
                for (String taskId : needRemoveTaskIds) {
                    appBean.getFloderDownloadTaskStatus().remove(taskId);
                }
            }
            updateDownloadStatus(appBean, true);
            if (needAdd) {
                // add wait download item to my game folder
                ThreadManager.getInstance().getMainThreadHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (appBean.folder == null)
                            appBean.folder = new ArrayList<>();
                        appBean.folder.add(0, downloadAppbean);
                        HomeShowLogic.getInstance().addItem(downloadAppbean);
                        updateFolderItem();
                        updatePopupWindow(myGameStr);
                    }
                }, 1000);
            }
        }
    }

    private void updateDownloadStatus(AppBean appBean, boolean isNewdownload) {
        if (gameViewFactory == null || appBean == null) return;
        gameViewFactory.updateDownloadStatus(appBean, isNewdownload);
    }

    /**
     * Pushes the task state to the active view and to every popup. On CANCEL, each folder bean
     * also drops the task from its map before the bean is redrawn.
     */
    public void updateDownloadStatus(DownloadTask downloadTask, boolean isNeedUpdate, IGameView.DownloadStatus optStatus) {
        if (gameViewFactory == null || downloadTask == null) return;
        gameViewFactory.updateDownloadStatus(downloadTask, isNeedUpdate, optStatus);
        if (CollectionUtils.isNotEmpty(folderPopupWindowMap)) {
            for (Map.Entry<String, FolderPopupWindow> popupWindow : folderPopupWindowMap.entrySet()) {
                popupWindow.getValue().updateDownloadStatus(downloadTask, isNeedUpdate, optStatus);
            }
        }
        // Iterates appBeans with no null check on the list, so this overload expects the beans to
        // be loaded; the DownloadTask overload above checks this before calling it.
        for (AppBean appBean : appBeans) {
            if (appBean != null) {
                if (optStatus == IGameView.DownloadStatus.CANCEL) {
                    if (appBean != null && appBean.appType == 100002) {
                        //remove task status
                        if (appBean.getFloderDownloadTaskStatus().containsKey(downloadTask.getId()))
                            appBean.getFloderDownloadTaskStatus().remove(downloadTask.getId());
                    }
                }
                updateDownloadStatus(appBean, true);
            }
        }
    }

    public void updateDownloadStatus(String gamePkg, boolean isNeedUpdateView) {
        updateDownloadStatus(gamePkg, isNeedUpdateView, IGameView.DownloadStatus.NONE);
    }

    /**
     * Only forwards the package state to the view and the popups; it does not touch the folder
     * task maps.
     */
    public void updateDownloadStatus(String gamePkg, boolean isNeedUpdateView, IGameView.DownloadStatus optStatus) {
        if (gameViewFactory == null || gamePkg == null) return;
        gameViewFactory.updateDownloadStatus(gamePkg, isNeedUpdateView, optStatus);
        if (CollectionUtils.isNotEmpty(folderPopupWindowMap)) {
            for (Map.Entry<String, FolderPopupWindow> popupWindow : folderPopupWindowMap.entrySet()) {
                popupWindow.getValue().updateDownloadStatus(gamePkg, isNeedUpdateView, optStatus);
            }
        }
    }

    /**
     * Buckets: the grid choice with up to 12 and 4–12 give cache_4, 1 gives cache_1, 2–3 gives
     * cache_2, and anything else gives cache_9. An empty list never gets here.
     */
    private String getCachekey(List<AppBean> datas, boolean isFourGameView) {
        int count = datas.size();
        if (isFourGameView && count <= COUNT_12)
            return CACHE_TYPE_4;
        if (count == COUNT_1)
            return CACHE_TYPE_1;
        if (count > 1 && count < COUNT_4)
            return CACHE_TYPE_2;
        if (count >= COUNT_4 && count <= COUNT_12)
            return CACHE_TYPE_4;
        return CACHE_TYPE_9;
    }

    /**
     * Redraws only when a view has been added, since the factory's showGame uses the view without
     * a null check.
     */
    public void onGameCenterUpdate() {
        if (getChildCount() <= 0 || gameViewFactory == null) return;
        gameViewFactory.showGame();
    }

    public void setOnItemClickListener(IGameView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setFolderBitmapCallback(IGameView.FolderBitmapCallback folderBitmapCallback) {
        this.folderBitmapCallback = folderBitmapCallback;
    }

    /**
     * The popup is created on the first tap of a folder, and its data is the bean at position if
     * that index is in range. Every call moves it to the tapped view's screen location and shows
     * it on the card's parent.
     */
    public void showPopUpWindow(String folderName, View view, int position) {
        FolderPopupWindow folderPopupWindow = folderPopupWindowMap.get(folderName);
        if (folderPopupWindow == null) {
            folderPopupWindow = new FolderPopupWindow(getContext(), position);
            if (appBeans != null && position < appBeans.size())
                folderPopupWindow.setData(appBeans.get(position));
            folderPopupWindowMap.put(folderName, folderPopupWindow);
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        folderPopupWindow.setEndViewSize(view.getWidth(), view.getHeight());
        folderPopupWindow.setLocation(location);
        folderPopupWindow.setPosition(position);
        folderPopupWindow.showAtLocation((ViewGroup) getParent(), Gravity.LEFT, 0, 0);
    }

    /**
     * Returns true when any popup is showing and, if asked, dismisses that first popup. A call
     * within 500 ms of the previous one returns false without checking the popups.
     */
    public boolean isPopupWindowShow(boolean shouldDismissShow) {
        if (isFastDouleClick()) return false;
        if (CollectionUtils.isEmpty(folderPopupWindowMap)) return false;
        for (Map.Entry<String, FolderPopupWindow> entry : folderPopupWindowMap.entrySet()) {
            FolderPopupWindow folderPopupWindow = entry.getValue();
            if (folderPopupWindow.isShowing()) {
                if (shouldDismissShow)
                    folderPopupWindow.dismiss();
                return true;
            }
        }
        return false;
    }

    private long lastTime;

    /**
     * Every call stores the current time, so a steady run of calls 400 ms apart keeps returning
     * true. The absolute value also treats a backward clock change of under 500 ms as fast.
     */
    private boolean isFastDouleClick() {
        long curTime = System.currentTimeMillis();
        boolean fastDouleClick;
        if (Math.abs(curTime - lastTime) < 500) {
            fastDouleClick = true;
            lastTime = curTime;
        } else {
            lastTime = curTime;
            fastDouleClick = false;
        }
        return fastDouleClick;
    }

    private int getDrawableResId(String gameAbbreviation) {
        // getIdentifier returns 0 when no such drawable is bundled, which is why callers test
        // resId <= 0.
        return getContext().getResources().getIdentifier("gameaggregation_" + gameAbbreviation,
                "drawable", getContext().getPackageName());
    }

    /**
     * When a "my game" folder exists, only that tile and its popup are redrawn. Otherwise the
     * whole card is rebuilt as a grid. An empty bean list is first reloaded from the logic.
     */
    public void updateFolderItem() {
        int position = -1;
        if (CollectionUtils.isEmpty(appBeans))
            appBeans = aggregationLogic.getAppBeans();
        // Only the first folder with the "my game" name is updated.
        for (int i = 0; i < appBeans.size(); i++) {
            AppBean appBean = appBeans.get(i);
            if (appBean.appType == 100002 && TextUtils.equals(appBean.gameName, myGameStr)) {
                position = i;
                break;
            }
        }

        if (position != -1) {
            // The factory has no null check here; this path needs the factory to have been created
            // by an earlier successful build.
            gameViewFactory.updateFolderItem(position);
            updatePopupWindow(myGameStr);
            return;
        }
        initUiWithGameCount(appBeans, true);
    }

    public void loadError() {
        removeAllViews();
        notifyDataInited();
        if (CollectionUtils.isNotEmpty(folderPopupWindowMap)) {
            for (Map.Entry<String, FolderPopupWindow> popupWindow : folderPopupWindowMap.entrySet()) {
                if (popupWindow.getValue().isShowing()) {
                    ((Activity) getContext()).onBackPressed();
                    break;
                }
            }
            folderPopupWindowMap.clear();
        }
        // Rebuilds from empty input with the grid forced, so the content comes only from what the
        // cleared logic returns for null data.
        initUiWithGameCount(null, null, null, true, null, false);
    }

    public void onGameUnInstall(String packagename) {
        // The logic updates its data first, then updateFolderItem redraws the "my game" folder or
        // the whole card.
        aggregationLogic.unInstallGame(packagename);
        updateFolderItem();
    }

    public void onGameOpen(String gamePackageName) {
        // The package is refreshed in the view and in every popup with its view update on, and
        // then each popup gets a second update with it off.
        updateDownloadStatus(gamePackageName, true);
        if (CollectionUtils.isNotEmpty(folderPopupWindowMap)) {
            for (Map.Entry<String, FolderPopupWindow> popupWindow : folderPopupWindowMap.entrySet()) {
                popupWindow.getValue().updateDownloadStatus(gamePackageName, false, IGameView.DownloadStatus.NONE);
            }
        }
    }
}
