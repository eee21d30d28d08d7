/*
 * Static helpers for opening screens. Each hall home overload forwards to the next with one more
 * default: no selectPage, child page 0, no update prompt and no nickname dialog. The last overload
 * builds and starts the Intent.
 */
package com.cymevo.m.hallhomemodule.ui;

import android.app.Activity;
import android.content.Intent;

import com.uc108.mobile.api.apimanager.ApiManager;

public class UIHelper {
    /**
     * 打开大厅主页界面
     *
     * @param context
     */
    public static void showHallHomeActivity(Activity context) {
        showHallHomeActivity(context, null);
    }

    public static void showHallHomeActivity(Activity context, String selectPage) {
        showHallHomeActivity(context, selectPage, 0);
    }

    /**
     * 打开大厅主页界面
     *
     * @param selectChildPage 子页面位置
     * @param context
     */
    private static void showHallHomeActivity(Activity context, String selectPage, int selectChildPage) {
        showHallHomeActivity(context, selectPage, selectChildPage, false);
    }

    private static void showHallHomeActivity(Activity context, String selectPage, int selectChildPage, boolean showUpdate) {
        showHallHomeActivity(context, selectPage, selectChildPage, showUpdate, false);
    }

    private static void showHallHomeActivity(Activity context, String selectPage, int selectChildPage, boolean showUpdate, boolean showNicknameDialog) {
        Intent intent = new Intent(context, HallHomeActivity.class);
        // With CLEAR_TOP, if HallHomeActivity is already in the task, the activities above it are
        // closed rather than another copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The extra keys are plain literals, so any reader must use exactly these strings.
        intent.putExtra("selectPage", selectPage);
        intent.putExtra("selectChildPage", selectChildPage);
        intent.putExtra("showUpdate", showUpdate);
        intent.putExtra("showNicknameDialog", showNicknameDialog);
        context.startActivity(intent);
    }

    /**
     * Login is delegated entirely to the account API.
     */
    public static void showLoginActivity(Activity activity, boolean haveback, boolean isKickOut, int loginMethon) {
        ApiManager.getAccountApi().openLoginActivity(activity, haveback, isKickOut, loginMethon);
    }
}
