/*
 * Eagerly made singleton over CtSharedPreferencesHelper that passes it the name hallhome_config.
 * The private constructor leaves getinstance as the only way in.
 */
package com.cymevo.m.hallhomemodule.util;

import com.uc108.mobile.sharedpreferences.CtSharedPreferencesHelper;

public class HallhomeConfigManager extends CtSharedPreferencesHelper {
    private static final HallhomeConfigManager instance = new HallhomeConfigManager();

    private HallhomeConfigManager() {
        super("hallhome_config");
    }

    public static HallhomeConfigManager getinstance() {
        return instance;
    }
}
