/*
 * Subclasses pass a file name to the constructor, and every read and write reopens that file
 * through preferences(). It uses the Application given to init, or the global application context
 * before init. Writes use apply, so they reach disk later but are seen by reads at once.
 */
package com.uc108.mobile.sharedpreferences;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

/**
 * Typed access to one SharedPreferences file; each config manager is one of these with its own file.
 */
public class CtSharedPreferencesHelper {
    /**
     * Static, so one init serves every helper subclass.
     */
    private static Application application;
    private final String fileName;

    public static void init(Application app) {
        application = app;
    }

    protected CtSharedPreferencesHelper(String fileName) {
        this.fileName = fileName;
    }

    protected SharedPreferences preferences() {
        Context context = application != null ? application : CtGlobalDataCenter.applicationContext;
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public boolean getBooleanValue(String key) {
        // A missing key reads as false.
        return getBooleanValue(key, false);
    }

    public boolean getBooleanValue(String key, boolean defValue) {
        return preferences().getBoolean(key, defValue);
    }

    public void setBooleanValue(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public int getIntValue(String key) {
        // A missing key reads as 0, which GameUtils treats as "no plugin record".
        return getIntValue(key, 0);
    }

    public int getIntValue(String key, int defValue) {
        return preferences().getInt(key, defValue);
    }

    public void setIntValue(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    public String getStringValue(String key, String defValue) {
        return preferences().getString(key, defValue);
    }

    public void setStringValue(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public void removeKey(String key) {
        // Removing a key that is not present changes nothing.
        preferences().edit().remove(key).apply();
    }
}
