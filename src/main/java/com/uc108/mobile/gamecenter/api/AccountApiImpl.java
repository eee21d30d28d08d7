/*
 * Implements the hall's account API on the CT108 SDK. Login-screen, direct and plugin logins all
 * end in onLoginSuccess, which stores the profile's user id in UserDataCenter and in the hall
 * preferences. The preferences from HallApiImpl also hold the logged-out flag and a WeChat
 * authorization time per user. Third-party login, registration and setting a game id are answered
 * as unsupported or left empty.
 */
package com.uc108.mobile.gamecenter.api;

import android.app.Activity;
import android.content.Intent;

import com.ct108.plugin.callback.TcySDKListener;
import com.ct108.sdk.CT108SDKManager;
import com.ct108.sdk.identity.LoginActivity;
import com.ct108.sdk.identity.listener.OnLoginCompletedListener;
import com.ct108.sdk.profile.ProfileManager;
import com.cymevo.m.hallhomemodule.ui.UIHelper;
import com.uc108.mobile.api.account.AccountApi;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.ctdatacenter.data.UserDataCenter;
import com.uc108.mobile.tcy.userlibrary.UserApi;
import com.uc108.mobile.tcy.userlibrary.UserInfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class AccountApiImpl implements AccountApi {
    /**
     * Preference keys; their values are stored in the hall preferences and survive a restart.
     */
    private static final String KEY_LOGIN_OUT = "login_out_flag";
    private static final String KEY_LAST_USER_ID = "last_tcy_user_id";

    @Override
    public void openLoginActivity(Activity activity, boolean haveback, boolean isKickOut, int loginMethon) {
        // All public variants lead into the private method, and only openFirstLoginActivity passes
        // true.
        openLoginActivity(activity, false);
    }

    @Override
    public void openLoginActivity(Activity activity) {
        openLoginActivity(activity, false);
    }

    @Override
    public void openFirstLoginActivity(Activity activity, int deliverSt) {
        openLoginActivity(activity, true);
    }

    /**
     * 打开登录界面，登录成功后进入大厅首页
     */
    private void openLoginActivity(final Activity activity, boolean first) {
        // The listener is set before the screen starts, so the result is caught. On response code
        // 0 the user is recorded, the logged-out flag is cleared and the hall home opens from the
        // given activity. Any other code changes nothing.
        CT108SDKManager.getInstance().setLoginListener(new OnLoginCompletedListener() {
            @Override
            public void onLoginCompleted(int respcode, String errMsg, HashMap<String, Object> loginInfo) {
                if (respcode == 0) {
                    onLoginSuccess();
                    setLoginOutFlag(false);
                    UIHelper.showHallHomeActivity(activity);
                }
            }
        });
        Intent intent = new Intent(activity, LoginActivity.class);
        // The "first" extra is what isFirstLoginActivity reads back.
        intent.putExtra("first", first);
        activity.startActivity(intent);
    }

    /**
     * 记下登录的用户
     */
    private void onLoginSuccess() {
        // Reads the SDK's profile, so it is called only after a login has reported success.
        int userId = ProfileManager.getInstance().getUserProfile().getUserId();
        UserDataCenter.getInstance().setUserID(userId);
        HallApiImpl.prefs().edit().putInt(KEY_LAST_USER_ID, userId).apply();
    }

    @Override
    public boolean isFirstLoginActivity(Activity activity) {
        // True only for the SDK login screen started with first set to true; other screens, or a
        // missing extra, give false.
        return activity instanceof LoginActivity && activity.getIntent().getBooleanExtra("first", false);
    }

    @Override
    public int getLastTcyUserId() {
        // 0 when no login has been recorded on this install.
        return HallApiImpl.prefs().getInt(KEY_LAST_USER_ID, 0);
    }

    @Override
    public boolean getLoginOutFlag() {
        return HallApiImpl.prefs().getBoolean(KEY_LOGIN_OUT, false);
    }

    @Override
    public void setLoginOutFlag(boolean loginOut) {
        HallApiImpl.prefs().edit().putBoolean(KEY_LOGIN_OUT, loginOut).apply();
    }

    @Override
    public boolean isThirdLoginWaySupported(Activity activity, int type) {
        // 没有接入微信等第三方登录
        return false;
    }

    @Override
    public void weixinlogin(Activity activity, OnLoginCompletedListener listener) {
        // Fails at once with code -1 and a null login map, without starting anything.
        listener.onLoginCompleted(-1, "不支持微信登录", null);
    }

    @Override
    public void setWeixinAuthorTime(String userId, String time) {
        // One key per user id, e.g. weixin_author_time_123.
        HallApiImpl.prefs().edit().putString("weixin_author_time_" + userId, time).apply();
    }

    @Override
    public boolean isNewUser() {
        // 没有注册，登录的都是已有账号
        return false;
    }

    @Override
    public void finishAllLoginActivity() {
        if (BaseActivity.mActivities != null) {
            // Loops over a copy, so changes made to the tracked list while screens finish do not
            // disturb the loop.
            for (Activity activity : new ArrayList<>(BaseActivity.mActivities)) {
                if (activity instanceof LoginActivity) {
                    activity.finish();
                }
            }
        }
    }

    @Override
    public void login(int gameId, JSONObject extInfo) {
        CT108SDKManager.getInstance().pluginLogin(new TcySDKListener() {
            @Override
            public void onCallback(int code, String data, Hashtable<String, String> extendData) {
                // Plugin logins report success as code 1, not the 0 used by the login listener.
                // Every result, success or not, is passed on to HallApiImpl.tcySDKListener when
                // one is set.
                if (code == 1) {
                    onLoginSuccess();
                }
                if (HallApiImpl.tcySDKListener != null) {
                    HallApiImpl.tcySDKListener.onCallback(code, data, extendData);
                }
            }
        });
    }

    @Override
    public void tcyPluginWrapperSsetGameId(int gameId) {
        // 登录服务只有大厅一个游戏，无需设置
    }

    @Override
    public UserInfo getLastUserinfo() {
        ArrayList<UserInfo> userInfos = UserApi.getUserInfos();
        return userInfos == null ? null : userInfos.get(0);
    }

    @Override
    public void loginAndCallback(Activity activity, int gameId, final String account, final String password, String extInfo, final LoginAndCallbackListener listener) {
        CT108SDKManager.getInstance().login(account, password, new OnLoginCompletedListener() {
            @Override
            public void onLoginCompleted(int respcode, String errMsg, HashMap<String, Object> loginInfo) {
                if (respcode == 0) {
                    // Credentials are saved only after a successful login and before the caller's
                    // listener runs. The listener gets every result, success or not.
                    UserApi.saveUserInfo(account, password);
                    onLoginSuccess();
                }
                listener.onLoginCompleted(respcode, errMsg, loginInfo);
            }
        });
    }
}
