/*
 * Builds a lookup from package name to download task for a folder's games, asking
 * GameDownloadManager once per game.
 */
package com.cymevo.m.hallhomemodule.util;

import com.ct108.download.DownloadTask;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.gamelibrary.download.GameDownloadManager;

import java.util.HashMap;
import java.util.List;

public class FolderUtils {

    /**
     * packageName to download task, for the folder's apps that have a download task.
     */
    public static HashMap<String, DownloadTask> initDownloadTasks(List<AppBean> folderApps) {
        HashMap<String, DownloadTask> tasks = new HashMap<>();
        // A null list gives an empty map. Games without a task are left out, and a package listed
        // twice maps to its one task.
        if (folderApps != null) {
            for (AppBean app : folderApps) {
                DownloadTask task = GameDownloadManager.getInstance().getDownloadTask(app.gamePackageName);
                if (task != null) {
                    tasks.put(app.gamePackageName, task);
                }
            }
        }
        return tasks;
    }
}
