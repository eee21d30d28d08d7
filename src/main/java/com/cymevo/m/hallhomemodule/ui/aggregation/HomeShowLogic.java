/*
 * Keeps one shared set of home-screen game data: the player's classic-mode games, a list of folder
 * entries and the flat list of apps shown on the home grid, all built from GameCacheManager
 * lookups. getAppBeans(apps) fills the app list, setupFolder and addFindGameItem add folder
 * entries, and addFolders then lays apps and folders out in pages of PAGE_SIZE entries. Games
 * added by the player are also tracked by package name and saved with the tips flag through
 * GameAggregationConfigManager, so onDownloadSuccess can tell a tracked download apart. It also
 * runs the fly-in animation of an icon from a tapped view toward another view.
 */
package com.cymevo.m.hallhomemodule.ui.aggregation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.ct108.download.DownloadTask;
import com.cymevo.m.ctthread.ThreadManager;
import com.cymevo.m.hallhomemodule.sp.GameAggregationConfigManager;
import com.uc108.ctimageloader.HallFrescoImageLoader;
import com.uc108.ctimageloader.view.CtSimpleDraweView;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.gamecenter.commonutils.utils.CollectionUtils;
import com.uc108.gamecenter.commonutils.utils.LogUtil;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.api.gamelibrary.bean.GameMode;
import com.uc108.mobile.api.hallhome.bean.HomePageCardItem;
import com.uc108.mobile.basecontent.R;
import com.uc108.mobile.gamelibrary.cache.GameCacheManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class HomeShowLogic {
    /**
     * Page size is 12: addFolders puts 8 app slots and then 4 folder slots on every page.
     */
    private static final int INDEX_FOLDER_MYGAME = 8;
    private static final int INDEX_FINDGAME = 11;
    /**
     * Cards whose appCode equals this value are left out of every app list built from cards.
     */
    private static final String GAME_JJDW = "jjdw";
    public static final int PAGE_SIZE = 12;
    private static final int INDEX_FOLDER_LOCALGAME = 9;

    //文件夹
    private AppBean localAppBean;
    private List<AppBean> myGames;
    /**
     * Folder entries in the order they were added; the my-game folder is added whenever
     * loadMyAppBeans runs, so the list is not empty after construction.
     */
    private List<AppBean> mFolders = new ArrayList<>();
    /**
     * Set by getAppBeans(apps) and then reshaped in place by addFolders; null until the first of
     * these calls.
     */
    private List<AppBean> mTotalAppBeans;
    private CtSimpleDraweView mAnimView;
    private boolean inited;
    private boolean showTips=false;
    /**
     * The holder class is loaded on the first getInstance call, so the instance is built once,
     * lazily, with the class loader's thread safety.
     */
    private static class InnerHolder {
        static HomeShowLogic sInstance = new HomeShowLogic();
    }

    public static HomeShowLogic  getInstance() {
        return InnerHolder.sInstance;

    }

    private final String KEY_USERDOWNLOAD = "key_userdownload";
    private final String KEY_SHOWTIPS = "key_showtips";
    private final String KEY_GUIDE_SHOWED = "key_guide_showed";
    private final String KEY_SHOW_GUIDE = "key_show_guide";
    private boolean guideShowed;

    private boolean needShowGuide = false;
    /**
     * Package names of games added through addItem whose download has not yet succeeded; saved
     * after each change.
     */
    private Set<String> userDownloads;

    /**
     * Reads the saved downloads and tips flag first, then loads my games, which also adds the
     * my-game folder.
     */
    private HomeShowLogic() {
        userDownloads = getUserDownloadFromDisk();
        loadMyAppBeans();
    }

    public void setAnimView(CtSimpleDraweView animView) {
        this.mAnimView = animView;
    }

    private void loadMyAppBeans() {
        myGames = GameCacheManager.getInstance().getMyGame(GameMode.MODE_CLASSIC);
        setupMyGameFolder();
    }

    public List<AppBean> getMyGames() {
        return myGames;
    }
    /**
     * Matches on the localized title string, so it finds the folder made by setupMyGameFolder only
     * while no other folder has the same title.
     */
    public AppBean getMyGamesFolder(){
        return getFolderByName(CtGlobalDataCenter.applicationContext.getResources().getString(R.string.my_game));
    }

    public List<AppBean> getAppBeans(List<HomePageCardItem.App> apps) {
        mTotalAppBeans = getAppBeansFromGameLibrary(apps);
        return mTotalAppBeans;
    }

    public List<AppBean> getAppBeans() {
        if (mTotalAppBeans == null) {
            return new ArrayList<>();
        }
        return mTotalAppBeans;
    }

    /**
     * For each card, looks up the cached bean by id; if none, installed apps are looked up by
     * package name and others by appCode. Cards with no match, null cards and the excluded appCode
     * are dropped, so the result can be shorter than the input. An empty or null input gives an
     * empty list.
     */
    private List<AppBean> getAppBeansFromGameLibrary(List<HomePageCardItem.App> apps) {
        List<AppBean> appBeans;
        if (CollectionUtils.isEmpty(apps)) {
            appBeans = new ArrayList<>();
        } else {
            appBeans = new LinkedList<>();
            for (HomePageCardItem.App app : apps) {
                if (app != null && !TextUtils.equals(GAME_JJDW, app.appCode)) {
                    AppBean appBean = GameCacheManager.getInstance().getAppCacheById(app.id, false, false, false);
                    if (appBean == null) {
                        if (app.isInstalled) {
                            appBean = GameCacheManager.getInstance().getAppCache(app.packageName);
                        } else {
                            appBean = GameCacheManager.getInstance().getAppCacheByAbbr(app.appCode, false, false, false);
                        }
                    }

                    if (appBean != null) {
                        // The card's icon URL is written onto the found bean, replacing the icon
                        // it had.
                        appBean.iconUrl = app.iconUrl;
                        appBeans.add(appBean);
                    }
                }
            }
        }
        return appBeans;
    }

    private void addFolder(AppBean appBean) {
        mFolders.add(appBean);
    }

    /**
     * 设置文件夹
     *  @param title   文件夹标题
     * @param appList 文件夹
     * @param isLocal 是否本地文件夹
     */
    public void setupFolder(String title, List<HomePageCardItem.App> appList, boolean isLocal) {
        List<AppBean> appBeans = getAppBeansFromGameLibrary(appList);
        AppBean appBean = new AppBean();
        appBean.folder = appBeans;
        appBean.gameName = title;
        appBean.appType = 100002;
        appBean.isLocal = isLocal;
        addFolder(appBean);
        if (isLocal) {
            localAppBean = appBean;
            // The bean is already in mFolders, so renaming it here also renames the listed entry.
            if(TextUtils.isEmpty(title)) {
                appBean.gameName = CtGlobalDataCenter.applicationContext.getResources().getString(com.cymevo.m.hallhomemodule.R.string.local_game);
            }
        }

    }

    public void setupMyGameFolder() {
        AppBean appBean = new AppBean();
        appBean.folder = myGames;
        appBean.gameName = CtGlobalDataCenter.applicationContext.getResources().getString(R.string.my_game);
        appBean.appType = 100002;
        addFolder(appBean);
    }

    public AppBean getFolderByName(String folderName) {
        if (!CollectionUtils.isEmpty(mFolders)) {
            for (AppBean folder : mFolders) {
                if (TextUtils.equals(folderName, folder.gameName)) {
                    return folder;
                }
            }
        }

        return null;
    }

    /**
     * Resets state and rebuilds my games and the my-game folder; userDownloads, showTips and the
     * guide flags are kept.
     */
    public void clear() {
        inited = false;
        localAppBean = null;
        if (CollectionUtils.isNotEmpty(myGames)) {
            myGames.clear();
        }
        if (CollectionUtils.isNotEmpty(mTotalAppBeans)) {
            mTotalAppBeans.clear();
        }
        if (CollectionUtils.isNotEmpty(mFolders)) {
            mFolders.clear();
        }

        loadMyAppBeans();
    }

    /**
     * Needs getAppBeans(apps) to have run, so mTotalAppBeans is set. Example: 10 apps and 5
     * folders give pageCount 2; page one holds apps 0-7 and folders 0-3, page two apps 8-9, six
     * fillers, folder 4 and three fillers, 24 entries in all.
     */
    public void addFolders() {
        int appSlotsPerPage = 8;
        int folderNum = 4;
        int pageCount = mTotalAppBeans.size() / appSlotsPerPage;
        int totalSize = mTotalAppBeans.size();
        if (mTotalAppBeans.size() % appSlotsPerPage != 0) {
            pageCount++;
        }

        List<List<AppBean>> allAppBeans = new LinkedList<>();

        List<AppBean> oldAppBeans = new ArrayList<>(mTotalAppBeans);
        // With 8 apps or fewer, including none, a single page is padded to 8 app slots with
        // appType 100001 filler beans.
        if (oldAppBeans.size() <= appSlotsPerPage) {
            allAppBeans.add(oldAppBeans);
            for (int index = oldAppBeans.size(); index < appSlotsPerPage; index++) {
                AppBean appBean = new AppBean();
                appBean.appType = 100001;
                oldAppBeans.add(appBean);
            }
        } else {
            for (int outIndex = 0; outIndex < pageCount; outIndex++) {
                List<AppBean> appBeans = new LinkedList<>();

                for (int inIndex = 0; inIndex < appSlotsPerPage; inIndex++) {
                    // Slots past the last app in the final page get filler beans so each page
                    // still has exactly 8 app slots.
                    if (outIndex * appSlotsPerPage + inIndex < totalSize) {
                        appBeans.add(oldAppBeans.get(outIndex * appSlotsPerPage + inIndex));
                    } else {
                        AppBean appBean = new AppBean();
                        appBean.appType = 100001;
                        appBeans.add(appBean);
                    }
                }
                allAppBeans.add(appBeans);
            }
        }


        int curFloderIndex = 0;
        // Every page built so far gets 4 folder slots in folder order, filled with fillers once
        // the folders run out.
        for (int index = 0; index < allAppBeans.size(); index++) {
            List<AppBean> appBeans = allAppBeans.get(index);
            for (int i = 0; i < folderNum; i++) {
                AppBean folder;
                if (curFloderIndex < mFolders.size()) {
                    folder = mFolders.get(curFloderIndex);
                } else {
                    folder = new AppBean();
                    folder.appType = 100001;
                }
                appBeans.add(folder);
                curFloderIndex++;
            }
        }

        // Folders left over after all app pages get pages of their own: 8 fillers then 4 folders.
        // Example: 3 apps and 9 folders give one app page with folders 0-3, then pages with
        // folders 4-7 and with folder 8 plus three fillers.
        if (curFloderIndex <= mFolders.size() - 1) {
            for (int index = curFloderIndex; index < mFolders.size(); index = index + folderNum) {


                List<AppBean> appBeans = new ArrayList<>();
                for (int i = 0; i < appSlotsPerPage; i++) {
                    AppBean appBean = new AppBean();
                    appBean.appType = 100001;
                    appBeans.add(appBean);
                }

                for (int i = 0; i < folderNum; i++) {
                    AppBean folder;
                    if (curFloderIndex < mFolders.size()) {
                        folder = mFolders.get(curFloderIndex);
                    } else {
                        folder = new AppBean();
                        folder.appType = 100001;
                    }
                    appBeans.add(folder);
                    curFloderIndex++;
                }
                allAppBeans.add(appBeans);
            }
        }
        // The list is rewritten in place, so callers holding the list from getAppBeans see the
        // paged layout.
        mTotalAppBeans.clear();
        for (List<AppBean> appBeans : allAppBeans) {
            mTotalAppBeans.addAll(appBeans);
        }
    }

    /**
     * The new entry goes into mFolders, so it only reaches the grid if this runs before
     * addFolders; with more than 3 folders it takes index 3, the last slot of the first page's
     * folder row.
     */
    public void addFindGameItem() {
        if (CollectionUtils.isEmpty(mFolders)) {
            throw new IllegalStateException("调用的时机不对，请在文件夹数据处理完成之后调用");
        }

        AppBean appBean = new AppBean();
        appBean.gameName = CtGlobalDataCenter.applicationContext.getResources().getString(R.string.more_game);
        appBean.appType = 100000;
        if (mFolders.size() > 3) {
            mFolders.add(3, appBean);
        } else {
            mFolders.add(appBean);
        }
    }

    /**
     * 添加myGame或者userDownloads
     */
    public boolean addItem(AppBean appBean) {
        // myGames can be null when the cache returns none; reloading also adds another my-game
        // folder entry.
        if (myGames == null) {
            loadMyAppBeans();
        }
        if (!myGames.contains(appBean)) {
            myGames.add(0, appBean);
        }

        if (userDownloads == null) {
            userDownloads = new HashSet<>();
        }
        userDownloads.add(appBean.gamePackageName);
        saveUserDownloadToDisk();

        setShowGuide();
        return true;
    }

    public void addItem(DownloadTask task) {

        String packageName = task.getId();
        AppBean appBean = GameCacheManager.getInstance().getAppCache(packageName, GameMode.MODE_CLASSIC);
        if (appBean != null) {
            addItem(appBean);
        }
    }

    /**
     * Saves a copy of the set together with the current tips flag, so both keys change together.
     */
    private void saveUserDownloadToDisk() {
        GameAggregationConfigManager.getInstance().setStringSetValue(KEY_USERDOWNLOAD, new HashSet<>(userDownloads));
        GameAggregationConfigManager.getInstance().setBooleanValue(KEY_SHOWTIPS,showTips);
    }

    private Set<String> getUserDownloadFromDisk() {
        showTips=GameAggregationConfigManager.getInstance().getBooleanValue(KEY_SHOWTIPS);
        return GameAggregationConfigManager.getInstance().getSetStringValue(KEY_USERDOWNLOAD);
    }

    public boolean isShowTips() {
        return showTips;
    }

    public void setShowTips(boolean showTips) {
        this.showTips = showTips;
        GameAggregationConfigManager.getInstance().setBooleanValue(KEY_SHOWTIPS,showTips);
    }

    /**
     * Returns true only for packages that addItem recorded; each such package is reported once,
     * since it is removed and tips are switched on and saved.
     */
    public boolean onDownloadSuccess(String packageName) {
        boolean result = false;
        if (userDownloads != null && userDownloads.contains(packageName)) {
            userDownloads.remove(packageName);
            showTips = true;
            saveUserDownloadToDisk();
            result = true;

        }
        return result;
    }

    public boolean isNeedShowGuide() {
        return needShowGuide;
    }

    /**
     * The saved show-guide key is written false whatever value is passed; only the field takes the
     * argument.
     */
    public void setNeedShowGuide(boolean needShowGuide) {
        this.needShowGuide = needShowGuide;
        GameAggregationConfigManager.getInstance().setBooleanValue(KEY_SHOW_GUIDE, false);
    }

    /**
     * Once guideShowed is true it stays cached and storage is not read again; while the saved
     * guide-showed key is false, the show-guide key is set true.
     */
    private void setShowGuide() {
        if (!guideShowed) {
            guideShowed = GameAggregationConfigManager.getInstance().getBooleanValue(KEY_GUIDE_SHOWED);
            if (!guideShowed) {
                GameAggregationConfigManager.getInstance().setBooleanValue(KEY_SHOW_GUIDE, true);
            }
        }
    }

    /**
     * Removes only the first bean with this package name.
     */
    public void unInstallGame(String packageName) {
        Iterator<AppBean>iterator= myGames.iterator();
        while (iterator.hasNext()){
            AppBean appBean=iterator.next();
            if(TextUtils.equals(appBean.gamePackageName,packageName)){
                iterator.remove();
                break;
            }
        }
    }

    public void loadAnimImg(String iconUrl) {
        if (iconUrl != null && mAnimView != null) {
            HallFrescoImageLoader.loadImage(mAnimView, iconUrl);
        }

    }

    /**
     * Needs setAnimView first; with a missing view or an older SDK it does nothing. The animation
     * view is hidden, the set is built from both views' screen positions, and it starts on the
     * main thread after 200 ms.
     */
    public void showAddGameAnimation(final View startView, final View endView) {
        LogUtil.d("THM_TEST_ANIM showAddGameAnimation");
        if (startView == null || endView == null || mAnimView == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }
        mAnimView.setVisibility(View.GONE);
        final int[] start_location = new int[2];
        int[] end_location = new int[2];
        startView.getLocationOnScreen(start_location);
        endView.getLocationOnScreen(end_location);
        final AnimatorSet animatorSet = getAnimatorSet(mAnimView, start_location, end_location, 500);
        ThreadManager.getInstance().getMainThreadHandler().postDelayed(new Runnable() {
            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void run() {
                // The set is null when getAnimatorSet does not build one.
                if (animatorSet != null) {
                    animatorSet.start();
                }
            }
        }, 200);

    }

    /**
     * Built only when the SDK is above HONEYCOMB, otherwise null. Alpha and scale go from 1 to 0.5
     * over the given time; y starts one view height above the start point and ends 1.75 heights
     * above the end point, e.g. height 80 gives start y-80 and end y-140.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private AnimatorSet getAnimatorSet(final View moveView, int[] startLocation, int[] endLocation, int durationMillis) {
        if (moveView == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator alpha = ObjectAnimator.ofFloat(moveView, "alpha", 1.0f, 0.5f);
            ObjectAnimator xAnimator = ObjectAnimator.ofFloat(moveView, "x", startLocation[0], endLocation[0]);
            ObjectAnimator yAnimator = ObjectAnimator.ofFloat(moveView, "y", startLocation[1] - mAnimView.getHeight(), endLocation[1] - mAnimView.getHeight() * 7 / 4);
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(moveView, "scaleX", 1, 0.5f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(moveView, "scaleY", 1, 0.5f);

            yAnimator.setInterpolator(new LinearInterpolator());
            xAnimator.setInterpolator(new LinearInterpolator());
            animatorSet.play(alpha).with(xAnimator).with(yAnimator).with(scaleX).with(scaleY);
            animatorSet.setDuration(durationMillis);
            // The view is shown when the set starts and hidden when it ends.
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    moveView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    moveView.setVisibility(View.INVISIBLE);

                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            return animatorSet;

        } else {
            return null;
        }
    }

    /**
     * Never returns null: missing local folder or contents give a new empty list.
     */
    public List<AppBean> getLocalAppBeans() {
        if(localAppBean == null) {
            return new ArrayList<>();
        }
        if(localAppBean.folder == null) {
            return new ArrayList<>();
        }
        return localAppBean.folder;
    }

    public AppBean getLocalAppBean() {
       return localAppBean;
    }
}
