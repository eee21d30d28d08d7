/*
 * Declares the account operations other modules reach through ApiManager, which binds it to
 * AccountApiImpl: opening and finishing login screens, the last user and the logged-out flag,
 * third-party login, and login with a result callback.
 */
package com.uc108.mobile.api.account;

import android.app.Activity;

import com.ct108.sdk.identity.listener.OnLoginCompletedListener;
import com.uc108.mobile.tcy.userlibrary.UserInfo;

import org.json.JSONObject;

import java.util.HashMap;

public interface AccountApi {

    void openLoginActivity(Activity activity, boolean haveback, boolean isKickOut, int loginMethon);

    void openLoginActivity(Activity activity);

    void openFirstLoginActivity(Activity activity, int deliverSt);

    boolean isFirstLoginActivity(Activity activity);

    int getLastTcyUserId();

    /**
     * Reads the flag that setLoginOutFlag writes.
     */
    boolean getLoginOutFlag();

    void setLoginOutFlag(boolean loginOut);

    /**
     * @param type 11 = 微信
     */
    boolean isThirdLoginWaySupported(Activity activity, int type);

    void weixinlogin(Activity activity, OnLoginCompletedListener listener);

    void setWeixinAuthorTime(String userId, String time);

    boolean isNewUser();

    void finishAllLoginActivity();

    void login(int gameId, JSONObject extInfo);

    void tcyPluginWrapperSsetGameId(int gameId);

    UserInfo getLastUserinfo();

    /**
     * Returns nothing; the outcome arrives later through listener's onLoginCompleted.
     */
    void loginAndCallback(Activity activity, int gameId, String account, String password, String extInfo, LoginAndCallbackListener listener);

    /**
     * Callback of loginAndCallback: a code, a message and a map of named values.
     */
    interface LoginAndCallbackListener {
        /**
         * @param code 0 成功
         */
        void onLoginCompleted(int code, String message, HashMap<String, Object> data);
    }
}
