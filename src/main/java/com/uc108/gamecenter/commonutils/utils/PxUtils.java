/*
 * Converts dp to pixels by the screen density, rounding to nearest: 10 dp at density 1.5 gives
 * 15.5, truncated to 15.
 */
package com.uc108.gamecenter.commonutils.utils;

public class PxUtils {

    public static int dip2px(float dp) {
        return (int) (dp * Utils.displayMetrics().density + 0.5f);
    }
}
