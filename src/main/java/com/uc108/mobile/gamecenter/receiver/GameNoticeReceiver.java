/*
 * Receives broadcasts sent from the game side to the hall and dispatches on the action. Entering a
 * play-together room is reported to the room service so that HallApi.getRoomInfo can later return
 * it. A show-dialog request is queued through the dialog manager on the activity currently
 * showing, and it is dropped when no activity is showing. Other actions are ignored.
 */
package com.uc108.mobile.gamecenter.receiver;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ct108.sdk.profile.ProfileManager;
import com.cymevo.m.cthttp.listener.BaseListener;
import com.cymevo.m.cthttp.response.BaseResponse;
import com.cymevo.m.hallhomemodule.request.HallModuleRequestManager;
import com.uc108.gamecenter.commonutils.utils.LogUtil;
import com.uc108.mobile.basecontent.dialog.HallAlertDialog;
import com.uc108.mobile.basecontent.utils.ActivityUtils;
import com.uc108.mobile.broadcast.BroadcastActions;
import com.uc108.mobile.dialogmanager.DialogUtil;
import com.uc108.mobile.dialogmanager.bean.DialogBean;
import com.uc108.mobile.gamecenter.R;
import com.uc108.mobile.gamecenter.download.HallBroadcastManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 大厅收到的游戏回调：游戏进入一起玩房间（extra "roomNo"、"appId"）、要在大厅弹的对话框
 */
public class GameNoticeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BroadcastActions.TAG_GAME_ENTER_PLAYTOGETHERROOM.equals(intent.getAction())) {
            // A missing roomNo extra becomes 0 and a missing appId becomes null; both are sent as
            // they are.
            enterRoom(intent.getIntExtra("roomNo", 0), intent.getStringExtra("appId"));
        } else if (HallBroadcastManager.ACTION_SHOW_DIALOG.equals(intent.getAction())) {
            showDialog(intent.getStringExtra("title"), intent.getStringExtra("content"));
        }
    }

    /**
     * 记录到一起玩房间服务，之后 HallApi.getRoomInfo 能查到
     */
    private void enterRoom(int roomNo, String appId) {
        JSONObject body = new JSONObject();
        try {
            // The user id comes from the SDK profile, while HallApiImpl.getRoomInfo queries with
            // the id from UserDataCenter.
            body.put("userId", ProfileManager.getInstance().getUserProfile().getUserId());
            body.put("roomNo", roomNo);
            body.put("appId", appId);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        // The reply is only logged, so the game gets no result back from this call.
        HallModuleRequestManager.sendRequest("api/room/enter", body, new BaseListener.Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response, BaseResponse baseResponse) {
                LogUtil.d("enter room " + response);
            }

            @Override
            public void onError(int statusCode, Exception error, BaseResponse baseResponse) {
                LogUtil.d("enter room error " + statusCode);
            }
        });
    }

    /**
     * 通过对话框队列显示在大厅最上面的页面上，没有页面时丢弃
     */
    private void showDialog(final String title, final String content) {
        // The activity is captured now and used later by createDialog, which may run after the
        // queue delays the dialog.
        final Activity activity = ActivityUtils.getShowingActivity();
        if (activity == null) {
            return;
        }
        // The dialog is built lazily inside createDialog so the dialog manager decides when to
        // create it.
        DialogBean dialogBean = new DialogBean(DialogBean.DialogType.HALL_HOME_ADVERTISEMENT, DialogBean.PRIORITY_4, activity) {
            @Override
            public Dialog createDialog() {
                return new HallAlertDialog.Builder(activity).setTitle(title).setDescription(content)
                        .setPositiveButton(R.string.confirm, null).create();
            }
        };
        // Set before needShowDialog checks the bean, so the check sees that this dialog may be
        // shown again.
        dialogBean.setCanRepeat(true);
        if (DialogUtil.needShowDialog(dialogBean)) {
            dialogBean.showDialog();
        }
    }
}
