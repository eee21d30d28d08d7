/*
 * Singleton for play-together actions. createRoom2 asks the hall server to create a room and, on
 * success, opens the game through GameUtils. showUpdateForShareDialog shows a one-button notice. A
 * progress dialog covers the network wait and is dismissed in both callbacks, which run on the
 * main thread.
 */
package com.cymevo.m.hallhomemodule.logic;

import com.ct108.sdk.profile.ProfileManager;
import com.cymevo.m.cthttp.listener.BaseListener;
import com.cymevo.m.cthttp.response.BaseResponse;
import com.cymevo.m.hallhomemodule.R;
import com.cymevo.m.hallhomemodule.request.HallModuleRequestManager;
import com.uc108.gamecenter.commonutils.utils.LogUtil;
import com.uc108.gamecenter.commonutils.utils.ToastUtils;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.basecontent.dialog.HallAlertDialog;
import com.uc108.mobile.gamelibrary.cache.GameCacheManager;
import com.uc108.mobile.gamelibrary.util.GameUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一起玩：开房间、分享相关的提示
 */
public class PlaytogetherManager {
    private static PlaytogetherManager instance = new PlaytogetherManager();

    public static PlaytogetherManager getInstance() {
        return instance;
    }

    /**
     * 在服务器为游戏创建房间，成功后打开该游戏
     */
    public void createRoom2(final BaseActivity activity, int type, String msg, String appId, final String gameAbbreviation, int roomType, String from) {
        LogUtil.d("createRoom2 " + type + " " + msg + " " + gameAbbreviation + " " + roomType + " " + from);
        // The body carries appId, the abbreviation and the current user's id. A JSONException is
        // logged, and the request goes out with whatever was put.
        JSONObject body = new JSONObject();
        try {
            body.put("appId", appId);
            body.put("abbreviation", gameAbbreviation);
            body.put("userId", ProfileManager.getInstance().getUserProfile().getUserId());
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        activity.showProgressDialog();
        HallModuleRequestManager.sendRequest("api/room/create", body, new BaseListener.Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response, BaseResponse baseResponse) {
                activity.dismissProgressDialog();
                AppBean appBean = GameCacheManager.getInstance().getAppCacheByAbbr(gameAbbreviation);
                JSONObject data = response.optJSONObject("Data");
                // Fails unless Code is 0 (a missing Code counts as -1), Data is present, the game
                // is cached under this abbreviation and openGame returns 1. The checks
                // short-circuit, so the game is opened only after the first three pass.
                if (response.optInt("Code", -1) != 0 || data == null || appBean == null || GameUtils.openGame(activity, appBean) != 1) {
                    ToastUtils.showToastNoRepeat(R.string.home_create_room_fail);
                    return;
                }
                // The room number is only logged, after the game has opened.
                LogUtil.d("createRoom2 room " + data.optInt("RoomNo"));
            }

            @Override
            public void onError(int statusCode, Exception error, BaseResponse baseResponse) {
                activity.dismissProgressDialog();
                ToastUtils.showToastNoRepeat(R.string.home_create_room_fail);
            }
        });
    }

    /**
     * 当前版本不支持这个分享，提示升级
     */
    public void showUpdateForShareDialog(BaseActivity activity) {
        new HallAlertDialog.Builder(activity).setTitle(R.string.dialog_title_tips)
                .setDescription(R.string.home_update_for_share)
                .setPositiveButton(R.string.confirm, null).create().show();
    }
}
