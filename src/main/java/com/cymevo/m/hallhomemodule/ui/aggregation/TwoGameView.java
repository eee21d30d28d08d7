/*
 * A three-column FourGameView without a background that, after each showGame, shifts the grid
 * sideways when exactly two games are shown.
 */
package com.cymevo.m.hallhomemodule.ui.aggregation;

import android.content.Context;

import com.uc108.gamecenter.commonutils.utils.PxUtils;
import com.uc108.gamecenter.commonutils.utils.Utils;

import java.util.List;

/**
 * Two or three games side by side, centred on the home card.
 */
public class TwoGameView extends FourGameView {

    public TwoGameView(Context context) {
        super(context, false, 0, 3);
    }

    /**
     * The grid has three columns; two games are moved right by half a column so they sit in the
     * middle (the hidden third cell moves off the card).
     */
    @Override
    public <T> void showGame(List<T> datas) {
        super.showGame(datas);
        // The card's 12dp and the grid's 10dp padding on each side leave the columns' width.
        int width = Utils.displayMetrics().widthPixels - 2 * PxUtils.dip2px(12) - 2 * PxUtils.dip2px(10);
        // For example, a 1080 px screen at density 3 gives 1080 - 72 - 60 = 948, so two games move
        // the grid 158 px; any other count resets the shift to 0.
        grid.setTranslationX(datas.size() == 2 ? width / 6f : 0);
    }
}
