/*
 * Single instance keeping the game library's settings in the SharedPreferences file
 * "game_library_config". The private constructor keeps every caller on that one file.
 */
package com.uc108.mobile.gamelibrary.sp;

import com.uc108.mobile.sharedpreferences.CtSharedPreferencesHelper;

public class GameLibraryConfigManager extends CtSharedPreferencesHelper {
    private static final GameLibraryConfigManager instance = new GameLibraryConfigManager();

    private GameLibraryConfigManager() {
        super("game_library_config");
    }

    public static GameLibraryConfigManager getInstance() {
        return instance;
    }
}
