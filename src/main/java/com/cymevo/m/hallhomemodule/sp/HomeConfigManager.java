/*
 * Gives callers one shared, eagerly created instance bound to the home_config preference store;
 * HallHomeActivity reads its two dialog flags through it.
 */
package com.cymevo.m.hallhomemodule.sp;

import com.uc108.mobile.sharedpreferences.CtSharedPreferencesHelper;

public class HomeConfigManager extends CtSharedPreferencesHelper {
    private static final HomeConfigManager instance = new HomeConfigManager();

    private HomeConfigManager() {
        super("home_config");
    }

    public static HomeConfigManager getInstance() {
        return instance;
    }
}
