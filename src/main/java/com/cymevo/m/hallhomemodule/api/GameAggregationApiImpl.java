/*
 * Answers game-aggregation questions from the app's manifest meta-data and keeps a first-open flag
 * in GameAggregationConfigManager. Login, search and tips calls are forwarded to other components.
 * isOpenGameAggregation is derived from getAggregationType, so both depend on the same meta-data
 * value.
 */
package com.cymevo.m.hallhomemodule.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cymevo.m.hallhomemodule.sp.GameAggregationConfigManager;
import com.cymevo.m.hallhomemodule.ui.GameAggregationSearchActivity;
import com.cymevo.m.hallhomemodule.ui.aggregation.HomeShowLogic;
import com.uc108.gamecenter.commonutils.utils.Utils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.gameaggregation.GameAggregationApi;
import com.uc108.mobile.api.hallhome.bean.AggregationType;

/**
 * 游戏聚合：类型、渠道、应用码来自 manifest 的 meta-data
 */
public class GameAggregationApiImpl implements GameAggregationApi {
    private static final String KEY_FIRST_OPEN = "key_first_open_aggregation";

    @Override
    public AggregationType getAggregationType() {
        String type = Utils.getMetaInfoDataString("aggregation_type");
        // A missing value means NORMAL. Any other text must equal an enum constant name exactly,
        // case included, or valueOf throws IllegalArgumentException.
        return TextUtils.isEmpty(type) ? AggregationType.NORMAL : AggregationType.valueOf(type);
    }

    @Override
    public boolean isFirstOpenGameAggregation() {
        // Stays true until setHasOpenGameAggregation stores false.
        return GameAggregationConfigManager.getInstance().getBooleanValue(KEY_FIRST_OPEN, true);
    }

    @Override
    public void setHasOpenGameAggregation() {
        GameAggregationConfigManager.getInstance().setBooleanValue(KEY_FIRST_OPEN, false);
    }

    @Override
    public boolean isOpenGameAggregation() {
        return getAggregationType() != AggregationType.NORMAL;
    }

    @Override
    public boolean isTcyChannel() {
        // Exact, case-sensitive match; a missing value gives false.
        return "tcy".equals(Utils.getMetaInfoDataString("channel"));
    }

    @Override
    public void showGameAggregationLoginActivity(Activity activity) {
        ApiManager.getAccountApi().openLoginActivity(activity);
    }

    @Override
    public String getGameAggregationCode() {
        return Utils.getMetaInfoDataString("aggregation_code");
    }

    @Override
    public void openAggregationSearch(Context context, int showKeyboard) {
        Intent intent = new Intent(context, GameAggregationSearchActivity.class);
        intent.putExtra("showKeyboard", showKeyboard);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // The tips flag lives in HomeShowLogic, which keeps it with the user's downloads.
    @Override
    public void setShowTips(boolean showTips) {
        HomeShowLogic.getInstance().setShowTips(showTips);
    }

    @Override
    public boolean isShowTips() {
        return HomeShowLogic.getInstance().isShowTips();
    }
}
