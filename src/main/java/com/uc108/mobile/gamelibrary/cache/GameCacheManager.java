/*
 * Holds the game catalog in memory and in a JSON file in the app's files directory.
 * initAppBeanCache loads the file at start, and setApps replaces the list with server data, makes
 * relative urls absolute and rewrites the file on a background task. Every lookup goes through
 * getAllApps, which falls back to the built-in games while the list is missing or empty. The
 * lookups search linearly by package name, abbreviation or app id, and the mode checks and install
 * state refine the results.
 */
package com.uc108.mobile.gamelibrary.cache;

import android.text.TextUtils;

import com.ct108.download.DownloadTask;
import com.cymevo.m.ctthread.TaskBase;
import com.cymevo.m.ctthread.ThreadManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.gamecenter.commonutils.utils.LogUtil;
import com.uc108.gamecenter.commonutils.utils.RequestUtils;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.api.gamelibrary.bean.GameMode;
import com.uc108.mobile.api.hallhome.bean.HomePageCardItem;
import com.uc108.mobile.gamelibrary.download.GameDownloadManager;
import com.uc108.mobile.gamelibrary.util.GameUtils;
import com.uc108.mobile.gamelibrary.util.HallBuildinGameManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * 游戏目录缓存：服务器的全部游戏（保存到文件），没有时用内置游戏
 */
public class GameCacheManager {
    private static final String CACHE_FILE = "game_list.json";

    /** 已从服务器取得全部游戏 */
    public static boolean initialized;

    private static GameCacheManager instance = new GameCacheManager();

    /**
     * volatile so that a list published by setApps on one thread is seen by readers on others. The
     * list is replaced as a whole and never edited in place after being published.
     */
    private volatile List<AppBean> apps;

    public static GameCacheManager getInstance() {
        return instance;
    }

    private File getCacheFile() {
        return new File(CtGlobalDataCenter.applicationContext.getFilesDir(), CACHE_FILE);
    }

    /**
     * 读出上次保存的游戏目录
     */
    public void initAppBeanCache() {
        File file = getCacheFile();
        // Skips the read when a list is already loaded, for example one already set by setApps, or
        // when nothing has been saved yet.
        if (apps != null || !file.exists()) {
            return;
        }
        try {
            Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            // The element type is passed through a TypeToken because a plain List class would lose
            // AppBean at runtime.
            List<AppBean> list = new Gson().fromJson(reader, new TypeToken<List<AppBean>>() {
            }.getType());
            reader.close();
            // Checked again after the slow read so that a server list set meanwhile is not
            // overwritten by older data from disk. Any read or parse error is logged and leaves
            // apps unchanged.
            if (apps == null) {
                apps = list;
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * 换上服务器的游戏目录并保存
     */
    public void setApps(List<AppBean> list) {
        // list must not be null. The urls are rewritten in place on the caller's objects before
        // the list becomes visible to readers.
        for (AppBean app : list) {
            resolveUrls(app);
        }
        apps = list;
        // The JSON is built on the calling thread, so the file gets the list exactly as it was at
        // this moment, even if its objects change later.
        final String json = new Gson().toJson(list);
        ThreadManager.getInstance().addTaskToSingleThreadExecutor(new TaskBase() {
            @Override
            public void run() {
                try {
                    // Each write replaces the whole file; writes are queued on the single-thread
                    // executor.
                    Writer writer = new OutputStreamWriter(new FileOutputStream(getCacheFile()), "UTF-8");
                    writer.write(json);
                    writer.close();
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
        });
    }

    /**
     * 相对地址按大厅服务器地址补全
     */
    public static void resolveUrls(AppBean app) {
        app.iconUrl = absoluteUrl(app.iconUrl);
        app.downloadUrl = absoluteUrl(app.downloadUrl);
        if (app.classicInfo != null) {
            app.classicInfo.appIcon = absoluteUrl(app.classicInfo.appIcon);
        }
        if (app.openRoomInfo != null && !TextUtils.isEmpty(app.openRoomInfo.imgList)) {
            StringBuilder imgs = new StringBuilder();
            // A comma-separated list is rebuilt item by item. Example: "a.png,b.png" becomes the
            // server url plus a.png, then a comma, then the server url plus b.png.
            for (String img : app.openRoomInfo.imgList.split(",")) {
                imgs.append(imgs.length() > 0 ? "," : "").append(absoluteUrl(img));
            }
            app.openRoomInfo.imgList = imgs.toString();
        }
    }

    private static String absoluteUrl(String url) {
        // Empty values and values containing "://" are returned unchanged, so resolving an already
        // absolute url does nothing.
        if (TextUtils.isEmpty(url) || url.contains("://")) {
            return url;
        }
        return RequestUtils.getServerUrl() + url;
    }

    public List<AppBean> getAllApps() {
        // The volatile field is read once so the check and the return use the same list.
        List<AppBean> list = apps;
        return list != null && !list.isEmpty() ? list : HallBuildinGameManager.getInstance().getBuildinAppBeans();
    }

    /**
     * 游戏包已不在的插件游戏不再算已安装
     */
    public void initInstallPluginGame() {
        for (AppBean app : getAllApps()) {
            // Only entries with appType 2 that GameUtils reports as installed plugin games are
            // checked; if there is no download task or its saved file is gone, the install record
            // is reset to 0.
            if (app.appType == 2 && GameUtils.isPluginGameInstalled(app.gamePackageName)) {
                DownloadTask task = GameDownloadManager.getInstance().getDownloadTask(app.gamePackageName);
                if (task == null || !new File(task.getDownloadSavePath()).exists()) {
                    GameUtils.savePluginGame(app.gamePackageName, 0);
                }
            }
        }
    }

    public AppBean getAppCache(String packageName) {
        // A null package name returns null without searching; the first match in catalog order
        // wins.
        if (packageName != null) {
            for (AppBean app : getAllApps()) {
                if (packageName.equals(app.gamePackageName)) {
                    return app;
                }
            }
        }
        return null;
    }

    public AppBean getAppCache(String packageName, int mode) {
        AppBean app = getAppCache(packageName);
        // Returns null both when the package is unknown and when it does not support the mode.
        return isModeSupported(app, mode) ? app : null;
    }

    /**
     * 开房模式只含有开房信息（场名、人数或欢乐币任一项）的游戏
     */
    private boolean isModeSupported(AppBean app, int mode) {
        if (app == null) {
            return false;
        }
        AppBean.ModeInfo info = app.openRoomInfo;
        // Every mode except MODE_OPEN_ROOM is accepted. Example: an open-room entry with only
        // openRoomNumberPeople set passes, and one whose three fields are all empty does not.
        return mode != GameMode.MODE_OPEN_ROOM || (info != null && !(TextUtils.isEmpty(info.gameAreaName)
                && TextUtils.isEmpty(info.openRoomNumberPeople) && TextUtils.isEmpty(info.minRuleHappyCoin)));
    }

    public AppBean getAppCacheByAbbr(String abbr) {
        if (abbr != null) {
            for (AppBean app : getAllApps()) {
                if (abbr.equals(app.gameAbbreviation)) {
                    return app;
                }
            }
        }
        return null;
    }

    /**
     * 三个标志不影响查找
     */
    public AppBean getAppCacheByAbbr(String abbr, boolean flag1, boolean flag2, boolean flag3) {
        return getAppCacheByAbbr(abbr);
    }

    /**
     * 三个标志不影响查找
     */
    public AppBean getAppCacheById(String appId, boolean flag1, boolean flag2, boolean flag3) {
        // Search by appId in catalog order; the first match wins.
        if (appId != null) {
            for (AppBean app : getAllApps()) {
                if (appId.equals(app.appId)) {
                    return app;
                }
            }
        }
        return null;
    }

    /**
     * 我的游戏：已安装或有下载任务的 apk 与插件游戏，新的列表可由调用方修改
     */
    public List<AppBean> getMyGame(int mode) {
        List<AppBean> myGames = new ArrayList<>();
        for (AppBean app : getAllApps()) {
            // Entries with appType 3 are always left out. An app counts when it is installed or
            // has any download task.
            if (app.appType != 3 && isModeSupported(app, mode) && (GameUtils.isGameInstalled(app)
                    || GameDownloadManager.getInstance().getDownloadTask(app.gamePackageName) != null)) {
                myGames.add(app);
            }
        }
        return myGames;
    }

    /**
     * 按本机安装情况标记首页的游戏
     */
    public void initInsallApkGame(List<HomePageCardItem.App> cardApps) {
        if (cardApps != null) {
            for (HomePageCardItem.App app : cardApps) {
                if (app != null) {
                    // Card entries whose package is not in the catalog get a null AppBean, and the
                    // result of isGameInstalled for it decides their flag.
                    app.isInstalled = GameUtils.isGameInstalled(getAppCache(app.packageName));
                }
            }
        }
    }
}
