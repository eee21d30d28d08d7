/*
 * Reads the built-in game list once from an asset JSON, passes each entry through
 * GameCacheManager.resolveUrls and keeps the list in memory. initBuildinGame loads on a background
 * thread, while getBuildinAppBeans loads on the calling thread if needed. Both go through the
 * synchronized load, so the file is parsed at most once.
 */
package com.uc108.mobile.gamelibrary.util;

import android.content.Context;

import com.cymevo.m.ctthread.ThreadManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.gamecenter.commonutils.utils.LogUtil;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.gamelibrary.cache.GameCacheManager;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * 内置游戏，来自 assets/buildin_games.json
 */
public class HallBuildinGameManager {
    private static final String FILE_NAME = "buildin_games.json";

    private static HallBuildinGameManager instance = new HallBuildinGameManager();

    /**
     * Null until load first finishes; getBuildinAppBeans calls load before returning it.
     */
    private List<AppBean> buildinAppBeans;

    public interface OnCompletedListener {
        void onCompleted();
    }

    public static HallBuildinGameManager getInstance() {
        return instance;
    }

    /**
     * 在后台读入内置游戏，完成后在后台线程回调
     */
    public void initBuildinGame(final Context context, final OnCompletedListener listener) {
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                load(context);
                if (listener != null) {
                    listener.onCompleted();
                }
            }
        });
    }

    private synchronized void load(Context context) {
        // The list is set even after a failed read, so later calls never retry.
        if (buildinAppBeans != null) {
            return;
        }
        List<AppBean> list = new ArrayList<>();
        try {
            Reader reader = new InputStreamReader(context.getAssets().open(FILE_NAME), "UTF-8");
            list = new Gson().fromJson(reader, new TypeToken<List<AppBean>>() {
            }.getType());
            reader.close();
            for (AppBean app : list) {
                GameCacheManager.resolveUrls(app);
            }
        } catch (Exception e) {
            // After an open or read failure the empty list is stored; if only resolveUrls failed,
            // the parsed list is kept.
            LogUtil.e(e);
        }
        buildinAppBeans = list;
    }

    public List<AppBean> getBuildinAppBeans() {
        load(CtGlobalDataCenter.applicationContext);
        return buildinAppBeans;
    }
}
