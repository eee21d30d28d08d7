// Stand-in for the CT108 sign-in SDK: logs in against the hall server's account table (POST api/login).
package com.ct108.sdk;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.ct108.plugin.callback.TcySDKListener;
import com.ct108.sdk.identity.listener.OnLoginCompletedListener;
import com.ct108.sdk.profile.ProfileManager;
import com.ct108.sdk.profile.UserProfile;
import com.uc108.mobile.tcy.userlibrary.UserApi;
import com.uc108.mobile.tcy.userlibrary.UserInfo;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;

public class CT108SDKManager {
    private static final CT108SDKManager instance = new CT108SDKManager();
    private Application application;
    private String server;
    private OnLoginCompletedListener loginListener;

    public static CT108SDKManager getInstance() {
        return instance;
    }

    public void initPlugin(Application application) {
        this.application = application;
        try {
            server = application.getPackageManager().getApplicationInfo(application.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("hall_server");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Asks the hall server on a thread of its own; the answer comes on the main thread: 0 with
     * {"UserId","Name"}, or the server's Code and Message (-1 when the server can't be reached).
     */
    public void login(final String name, final String password, final OnLoginCompletedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                String message = "网络连接失败";
                JSONObject data = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(server + "api/login").openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(new JSONObject().put("name", name).put("password", password).toString().getBytes("UTF-8"));
                    out.close();
                    JSONObject answer = new JSONObject(new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next());
                    conn.disconnect();
                    code = answer.getInt("Code");
                    message = answer.optString("Message");
                    data = answer.optJSONObject("Data");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final int respcode = code;
                final String errMsg = message;
                final JSONObject user = data;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        HashMap<String, Object> info = null;
                        if (respcode == 0) {
                            info = new HashMap<>();
                            info.put("UserId", user.optInt("UserId"));
                            info.put("Name", user.optString("Name"));
                            ProfileManager.getInstance().setUserProfile(new UserProfile(user.optInt("UserId")));
                        }
                        listener.onLoginCompleted(respcode, errMsg, info);
                    }
                });
            }
        }).start();
    }

    /**
     * Logs in with the newest saved account: 1 logged in, 2 failed; 3 when there is none to log in with.
     */
    public void pluginLogin(final TcySDKListener listener) {
        ArrayList<UserInfo> userInfos = UserApi.getUserInfos();
        if (userInfos == null) {
            listener.onCallback(3, "", null);
            return;
        }
        login(userInfos.get(0).getName(), userInfos.get(0).getPassword(), new OnLoginCompletedListener() {
            @Override
            public void onLoginCompleted(int respcode, String errMsg, HashMap<String, Object> loginInfo) {
                listener.onCallback(respcode == 0 ? 1 : 2, errMsg, null);
            }
        });
    }

    public void setLoginListener(OnLoginCompletedListener loginListener) {
        this.loginListener = loginListener;
    }

    public OnLoginCompletedListener getLoginListener() {
        return loginListener;
    }
}
