/*
 * Serializable game entry that is either a single game or a folder holding games in folder.
 * Identity depends on which: equals and hashCode use gameName for a folder and gamePackageName
 * otherwise, and a folder never equals a non-folder. Per-mode display data lives in two ModeInfo
 * objects chosen by GameMode constants. The folder download map is transient, so it comes back
 * null after deserialization and its getter recreates it empty.
 */
package com.uc108.mobile.api.gamelibrary.bean;

import android.text.TextUtils;

import com.ct108.download.DownloadTask;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * 游戏（appType 100002 为文件夹，folder 为其中的游戏）
 */
public class AppBean implements Serializable {
    public String appId;
    /**
     * Defaults to empty, so the getGameAreaName fallback returns "" rather than null unless null
     * is assigned.
     */
    public String gameName = "";
    public String gameAbbreviation;
    public String gamePackageName;
    /** 1 apk游戏，2 插件游戏，3 H5游戏 */
    public int appType;
    public String iconUrl;
    public String downloadUrl;
    public int gameVersionCode;
    /** 游戏要求的大厅最低版本号，0 为不要求 */
    public int minHallVersionCode;
    public long gameSize;
    /**
     * Both mode infos start non-null, but getGameAreaName still handles a null assigned later.
     */
    public ModeInfo classicInfo = new ModeInfo();
    public ModeInfo openRoomInfo = new ModeInfo();
    public List<AppBean> folder;
    public boolean isLocal;
    public int launchCount;
    public boolean isDownloadListInited;
    /** 文件夹内游戏的下载任务，按包名 */
    private transient HashMap<String, DownloadTask> floderDownloadTaskStatus;

    public ModeInfo getClassicInfo() {
        return classicInfo;
    }

    public ModeInfo getOpenRoomInfo() {
        return openRoomInfo;
    }

    /**
     * @param areaOnly true 时只取该模式的名称，否则没有时用游戏名
     */
    public String getGameAreaName(int mode, boolean areaOnly) {
        // Any mode other than MODE_OPEN_ROOM, including an unknown value, selects classicInfo.
        ModeInfo info = mode == GameMode.MODE_OPEN_ROOM ? openRoomInfo : classicInfo;
        String name = info == null ? null : info.gameAreaName;
        // Example: open-room name empty with areaOnly false returns gameName; with areaOnly true
        // it returns the empty or null name itself.
        return TextUtils.isEmpty(name) && !areaOnly ? gameName : name;
    }

    /**
     * Searches only the games inside folder, not this bean's own package, so a non-folder always
     * returns false; null entries are skipped, and a null packageName matches an entry whose
     * package is null.
     */
    public boolean containsApp(String packageName) {
        if (folder != null) {
            for (AppBean app : folder) {
                if (app != null && TextUtils.equals(app.gamePackageName, packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The returned map is the live field, so entries callers put into it persist on this bean.
     */
    public HashMap<String, DownloadTask> getFloderDownloadTaskStatus() {
        if (floderDownloadTaskStatus == null) {
            floderDownloadTaskStatus = new HashMap<>();
        }
        return floderDownloadTaskStatus;
    }

    /**
     * Replacing the map marks the download list as inited; the lazy getter above does not.
     */
    public void setFloderDownloadTaskStatus(HashMap<String, DownloadTask> status) {
        floderDownloadTaskStatus = status;
        isDownloadListInited = true;
    }

    /**
     * A folder has no package of its own, so its name serves as the identity key.
     */
    private String key() {
        return folder != null ? gameName : gamePackageName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // A folder and a non-folder never compare equal, even when their strings match.
        if (!(o instanceof AppBean) || (folder == null) != (((AppBean) o).folder == null)) {
            return false;
        }
        // A null key equals nothing but the same object, so two beans without a key are distinct
        // even though hashCode gives both 0.
        return key() != null && key().equals(((AppBean) o).key());
    }

    @Override
    public int hashCode() {
        return key() == null ? 0 : key().hashCode();
    }

    public static class ModeInfo implements Serializable {
        public String appIcon;
        public String gameAreaName;
        public String openRoomNumberPeople;
        public String minRuleHappyCoin;
        public String imgList;
    }
}
