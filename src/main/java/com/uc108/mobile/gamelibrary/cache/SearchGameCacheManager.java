/*
 * Filters the shared game list from GameCacheManager by a case-insensitive substring match on name
 * or abbreviation. It keeps only games that also have a cache entry for the given mode, and
 * returns either names or AppBean objects, stopping once maxCount results are collected.
 */
package com.uc108.mobile.gamelibrary.cache;

import android.text.TextUtils;

import com.uc108.mobile.api.gamelibrary.bean.AppBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 按游戏名或简称搜索游戏（不区分大小写，包含即匹配）
 */
public class SearchGameCacheManager {
    private static SearchGameCacheManager instance = new SearchGameCacheManager();

    public static SearchGameCacheManager getInstance() {
        return instance;
    }

    public List getSearchGameList(String key, boolean isSuggestion, int mode) {
        // Integer.MAX_VALUE means the size check never stops the loop early.
        return getSearchGameList(key, isSuggestion, mode, Integer.MAX_VALUE);
    }

    /**
     * @param isSuggestion true 返回匹配的游戏名（String），否则返回 AppBean
     */
    public List getSearchGameList(String key, boolean isSuggestion, int mode, int maxCount) {
        List<Object> result = new ArrayList<>();
        if (TextUtils.isEmpty(key)) {
            return result;
        }
        // The key is lowered once, and contains lowers each text the same way, so "ABC" matches
        // "xabcx".
        String lowerKey = key.toLowerCase(Locale.ROOT);
        for (AppBean app : GameCacheManager.getInstance().getAllApps()) {
            // The check runs before each match, so a maxCount of 0 or less returns an empty list.
            if (result.size() >= maxCount) {
                break;
            }
            if ((contains(app.gameName, lowerKey) || contains(app.gameAbbreviation, lowerKey))
                    && GameCacheManager.getInstance().getAppCache(app.gamePackageName, mode) != null) {
                result.add(isSuggestion ? app.gameName : app);
            }
        }
        return result;
    }

    private boolean contains(String text, String lowerKey) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(lowerKey);
    }
}
