/*
 * Sends two asynchronous JSON requests with the hall API's request headers. The first fetches the
 * whole game catalogue into GameCacheManager and reports only through local broadcasts, so callers
 * listen for GAME_CENTER_UPDATE or GAME_CENTER_UPDATE_ERROR instead of getting a return value. The
 * second POSTs the package names of installed catalogue games, and its outcome is only logged.
 */
package com.uc108.mobile.gamelibrary.request;

import android.content.Intent;

import com.cymevo.m.cthttp.RequestManager;
import com.cymevo.m.cthttp.listener.BaseListener;
import com.cymevo.m.cthttp.listener.JsonListener;
import com.cymevo.m.cthttp.request.JsonRequest;
import com.cymevo.m.cthttp.response.BaseResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.uc108.gamecenter.commonutils.utils.LogUtil;
import com.uc108.gamecenter.commonutils.utils.RequestUtils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.broadcast.BroadcastManager;
import com.uc108.mobile.gamelibrary.cache.GameCacheManager;
import com.uc108.mobile.gamelibrary.util.GameUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 游戏中心的网络请求
 */
public class GameRequestManager {
    private static GameRequestManager instance = new GameRequestManager();

    public static GameRequestManager getInstance() {
        return instance;
    }

    /**
     * 获取全部游戏，完成后发出本地广播 GAME_CENTER_UPDATE 或 GAME_CENTER_UPDATE_ERROR。两个标志不影响请求
     */
    public void getListAllGame(boolean flag1, boolean flag2) {
        JsonRequest request = new JsonRequest<>(RequestUtils.getServerUrl() + "api/game/list", new JsonListener(new BaseListener.Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response, BaseResponse baseResponse) {
                JSONArray data = response.optJSONArray("Data");
                // Success needs Code 0 and a Data array. A missing Code reads as -1, which counts
                // as failure.
                if (response.optInt("Code", -1) == 0 && data != null) {
                    try {
                        List<AppBean> apps = new Gson().fromJson(data.toString(), new TypeToken<List<AppBean>>() {
                        }.getType());
                        // The list is stored and the flag set before the broadcast, so receivers
                        // of GAME_CENTER_UPDATE already see the new catalogue.
                        GameCacheManager.getInstance().setApps(apps);
                        GameCacheManager.initialized = true;
                        sendLocalBroadcast("GAME_CENTER_UPDATE");
                        // Returning here skips the error broadcast, so each request sends exactly
                        // one of the two actions.
                        return;
                    } catch (Exception e) {
                        // A parse failure falls through to the error broadcast.
                        LogUtil.e(e);
                    }
                }
                sendLocalBroadcast("GAME_CENTER_UPDATE_ERROR");
            }

            @Override
            public void onError(int statusCode, Exception error, BaseResponse baseResponse) {
                // Network or HTTP errors send the same error action as a bad response.
                sendLocalBroadcast("GAME_CENTER_UPDATE_ERROR");
            }
        }));
        request.setRequestHeaders(ApiManager.getHallApi().getRequestHeader());
        RequestManager.getInstance().sendAsyncRequest(request);
    }

    private void sendLocalBroadcast(String action) {
        BroadcastManager.getInstance().sendLocalBroadcast(new Intent(action));
    }

    /**
     * 上报本机已安装的目录中的游戏
     */
    public void uploadInstallAllAppsAndGames() {
        JSONArray packages = new JSONArray();
        for (AppBean app : GameCacheManager.getInstance().getAllApps()) {
            // H5 games (appType 3) are skipped, because isGameInstalled always reports them as
            // installed.
            if (app.appType != 3 && GameUtils.isGameInstalled(app)) {
                packages.put(app.gamePackageName);
            }
        }
        JSONObject body = new JSONObject();
        try {
            body.put("packages", packages);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        JsonRequest request = new JsonRequest<>(RequestUtils.getServerUrl() + "api/game/uploadinstalled", new JsonListener(new BaseListener.Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response, BaseResponse baseResponse) {
                // The response is only logged; nothing is retried or cached.
                LogUtil.d("uploadInstallAllAppsAndGames code " + response.optInt("Code"));
            }

            @Override
            public void onError(int statusCode, Exception error, BaseResponse baseResponse) {
                LogUtil.d("uploadInstallAllAppsAndGames error " + statusCode);
            }
        }));
        request.setRequestHeaders(ApiManager.getHallApi().getRequestHeader());
        request.setRequestData(body);
        request.setRequestMethod("POST");
        RequestManager.getInstance().sendAsyncRequest(request);
    }
}
