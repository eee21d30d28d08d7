/*
 * Keeps one shared instance, created when the class loads, bound to the game_aggregation_config
 * preference store, and adds string-set reads and writes on top of CtSharedPreferencesHelper.
 */
package com.cymevo.m.hallhomemodule.sp;

import com.uc108.mobile.sharedpreferences.CtSharedPreferencesHelper;

import java.util.Set;

public class GameAggregationConfigManager extends CtSharedPreferencesHelper {
    private static final GameAggregationConfigManager instance = new GameAggregationConfigManager();

    private GameAggregationConfigManager() {
        super("game_aggregation_config");
    }

    public static GameAggregationConfigManager getInstance() {
        return instance;
    }

    /**
     * Null when nothing is stored under the key.
     */
    public Set<String> getSetStringValue(String key) {
        return preferences().getStringSet(key, null);
    }

    public void setStringSetValue(String key, Set<String> value) {
        // apply queues the write and returns at once, so a read right after sees the new set in
        // memory before it reaches disk.
        preferences().edit().putStringSet(key, value).apply();
    }
}
