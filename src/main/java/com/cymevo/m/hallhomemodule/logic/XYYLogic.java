/*
 * Decides what to do with an activity launched with the
 * ShareJumpActivity.INTENT_KEY_FROM_XIAOYAOYOU extra, based on the app's current state.
 * dealXiaoyaoyouLogic runs its checks in a fixed order: a game running or a senior dialog showing,
 * no HallHomeActivity in BaseActivity.mActivities, the per-user exit flag, a dialog showing, then
 * the hall web page on top. Each case takes its own action. Opening the hall H5 page is done only
 * by sending local broadcasts, so registered receivers do the actual navigation. The boolean
 * result tells the caller whether the launch was handled here.
 */
package com.cymevo.m.hallhomemodule.logic;

import android.app.Activity;
import android.content.Intent;

import com.cymevo.m.hallhomemodule.sp.HomeConfigManager;
import com.cymevo.m.hallhomemodule.ui.HallHomeActivity;
import com.cymevo.m.hallhomemodule.ui.ShareJumpActivity;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.gamelibrary.bean.AllRoomInfo;
import com.uc108.mobile.api.hall.HallApi;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.broadcast.BroadcastManager;
import com.uc108.mobile.ctdatacenter.data.UserDataCenter;
import com.uc108.mobile.dialogmanager.DialogUtil;
import com.uc108.mobile.dialogmanager.bean.DialogBean;
import com.uc108.mobile.gamelibrary.util.GameUtils;

import java.util.Iterator;

public class XYYLogic {

    /**
     * 处理来自小遥游的启动跳转逻辑
     */
    public boolean dealXiaoyaoyouLogic(Activity activity) {
        // Only a non-null activity whose intent has the extra set to true is handled; every other
        // case returns false with nothing done.
        if (activity != null && activity.getIntent() != null
                && activity.getIntent().getBooleanExtra(ShareJumpActivity.INTENT_KEY_FROM_XIAOYAOYOU, false)) {
            // 正在游戏或有高优先级对话框时直接销毁当前的ShareJumpActivity
            if (isPlayingGame(activity) || DialogUtil.isSeniorDialogShowing()) {
                activity.finish();// 销毁当前的ShareJumpActivity
                return true;
            }

            // With no hall in the tracked stack, the static flag defers the H5 page until after
            // login. The activity is finished only when tracked activities exist; otherwise false
            // is returned and the caller decides what to do.
            if (!containsHallHome()) {// 没有大厅
                // 跳转到大厅,通过标记在登录后处理
                ShareJumpActivity.needShowH5AfterLogin = true;
                if(BaseActivity.mActivities.size()>0){
                    activity.finish();
                    return true;
                }else {
                    return false;
                }
            }

            // When the exit flag is set, true is returned without finishing the activity or
            // sending any broadcast.
            if (isInExit()) {
                // 正在退出不理会
                return true;
            }

            // The dialog type is read before dismissal so it can still be passed to
            // dialogDismissDelay. The open-H5 broadcast is sent before the dialog is closed.
            DialogBean dialogBean = DialogUtil.getShowingDialogBean();
            if (dialogBean != null) {// 有dialog,消失并跳转到大厅H5
                DialogBean.DialogType curDialogType = dialogBean.getDialogType();
                showH5();// 跳转到大厅H5
                if (dialogBean.getDialog() != null) {
                    dialogBean.getDialog().dismiss();// 关闭Dialog
                }
                DialogUtil.dialogDismissDelay(curDialogType);// 延迟刷新对话框队列
                activity.finish();
                return true;
            }

            // If the hall web page is already on top, a different broadcast action is sent instead
            // of the open-H5 one.
            if (isInH5()) {// 当前在大厅H5中
                Intent intentMsg = new Intent("TAG_OPEN_H5_BY_XIAOYAOYOU");
                BroadcastManager.getInstance().sendLocalBroadcast(intentMsg);
                activity.finish();
                return true;
            }

            // Default path: request the H5 page, then finish only if tracked activities exist,
            // otherwise return false.
            showH5();// 跳转到大厅H5
            if (BaseActivity.mActivities.size() > 0) {
                activity.finish();
                return true;
            }
            return false;
        }
        return false;
    }


    /**
     * 是否正在游戏
     */
    private boolean isPlayingGame(Activity activity) {
        // A plugin game state equal to 1 counts as playing. Otherwise the last entry of
        // mActivities is asked whether it is the new game loading activity; a null or empty list
        // gives false.
        if (GameUtils.getPluginGameState() == 1) {
                return true;
        } else {
           if( BaseActivity.mActivities == null||BaseActivity.mActivities.size()==0){
            return false;
          }
            Activity topActivity = BaseActivity.mActivities.get(BaseActivity.mActivities.size()-1);
            return ApiManager.getHallApi().isNewGameLoadingActivity(topActivity);
        }
    }


    /**
     * 是否在退出中
     */
    private boolean isInExit() {
        // The flag is stored per user: the key is KEY_FLAG_EXIT_ROOM followed by the current user
        // ID, and it defaults to false when unset.
        return HomeConfigManager.getInstance().getBooleanValue("KEY_FLAG_EXIT_ROOM" + UserDataCenter.getInstance().getUserID(), false);

    }

    /**
     * 是否在游戏中
     */
    private void checkIsInGame(final Activity activity) {
        // Room info arrives asynchronously. A successful result with data only finishes the
        // activity, while a failure or error first sends the open-H5 broadcast. A null activity
        // does nothing.
        if (activity != null) {
            ApiManager.getHallApi().getRoomInfo(new HallApi.GetRoomInfoListener() {

                @Override
                public void onResult(boolean isSuccess, String msg, AllRoomInfo data, int socketType) {
                    if (isSuccess && data != null) {
                        activity.finish();
                    } else {
                        showH5();
                        activity.finish();
                    }
                }

                @Override
                public void onError(String msg) {
                    showH5();
                    activity.finish();
                }
            },"xyylogic", "");
        }
    }

    /**
     * Only a local broadcast is sent; a receiver registered for TAG_OPEN_H5_BY_HALLHOME performs
     * the navigation.
     */
    private void showH5() {
        Intent intent = new Intent("TAG_OPEN_H5_BY_HALLHOME");
        BroadcastManager.getInstance().sendLocalBroadcast(intent);
    }

    /**
     * Linear scan that returns true at the first HallHomeActivity, and false for a null or empty
     * list.
     */
    private boolean containsHallHome() {
        if (BaseActivity.mActivities == null||BaseActivity.mActivities.size()==0) {
            return false;
        } else {
            for (Activity activity : BaseActivity.mActivities) {
                if (activity instanceof HallHomeActivity) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 是否在大厅Web中
     */
    private boolean isInH5() {
        if (BaseActivity.mActivities == null||BaseActivity.mActivities.size()<1) {
            return false;
        }
        // Walks from the last entry downward, skipping ShareJumpActivity instances, and answers
        // from the first other activity it meets.
        for (int i = BaseActivity.mActivities.size() - 1; i > 0; i--) {
            Activity activity = BaseActivity.mActivities.get(i);
            if (activity instanceof ShareJumpActivity) {
                continue;
            } else {
                // 是否在h5
                return  ApiManager.getHallApi().isWebbaseActivity(activity);
            }
        }
        return false;
    }
}
