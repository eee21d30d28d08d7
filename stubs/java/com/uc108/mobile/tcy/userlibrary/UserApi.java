// Stand-in for the CT108 user library: the accounts saved on the device (newest first), in SharedPreferences.
package com.uc108.mobile.tcy.userlibrary;

import android.content.Context;
import android.content.SharedPreferences;

import com.ct108.sdk.CT108SDKManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class UserApi {

    private static SharedPreferences prefs() {
        return CT108SDKManager.getInstance().getApplication().getSharedPreferences("tcy_users", Context.MODE_PRIVATE);
    }

    /** The saved accounts, newest first, or null when there are none. */
    public static ArrayList<UserInfo> getUserInfos() {
        ArrayList<UserInfo> list = new ArrayList<>();
        try {
            JSONArray users = new JSONArray(prefs().getString("users", "[]"));
            for (int i = 0; i < users.length(); i++) {
                JSONObject user = users.getJSONObject(i);
                list.add(new UserInfo(user.getString("name"), user.getString("password")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list.isEmpty() ? null : list;
    }

    /** Saves the account as the newest one, replacing an older entry of the same name. */
    public static void saveUserInfo(String name, String password) {
        ArrayList<UserInfo> list = getUserInfos();
        if (list == null) {
            list = new ArrayList<>();
        }
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getName().equals(name)) {
                list.remove(i);
            }
        }
        list.add(0, new UserInfo(name, password));
        save(list);
    }

    static void save(ArrayList<UserInfo> list) {
        JSONArray users = new JSONArray();
        try {
            for (UserInfo info : list) {
                users.put(new JSONObject().put("name", info.getName()).put("password", info.getPassword()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        prefs().edit().putString("users", users.toString()).apply();
    }
}
