/*
 * Declares the game aggregation settings and screens: which AggregationType applies, the
 * first-open and tips flags, the aggregation code, and opening its login and search screens.
 */
package com.uc108.mobile.api.gameaggregation;

import android.app.Activity;
import android.content.Context;

import com.uc108.mobile.api.hallhome.bean.AggregationType;

public interface GameAggregationApi {

    AggregationType getAggregationType();

    /**
     * Reads the first-open state that setHasOpenGameAggregation records.
     */
    boolean isFirstOpenGameAggregation();

    void setHasOpenGameAggregation();

    boolean isOpenGameAggregation();

    boolean isTcyChannel();

    void showGameAggregationLoginActivity(Activity activity);

    String getGameAggregationCode();

    /**
     * @param showKeyboard 0 不弹出键盘
     */
    void openAggregationSearch(Context context, int showKeyboard);

    void setShowTips(boolean showTips);

    boolean isShowTips();
}
