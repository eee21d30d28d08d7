/*
 * Only a holder for one static, process-wide flag; it is not a fragment itself.
 */
package com.cymevo.m.hallhomemodule.ui;

/**
 * 首页（GameAggregationHomeFragment）是否被遮住：HallHomeActivity 在 onResume 时置 false，onPause 时置 true
 */
public class HomePageFragment {
    public static boolean isFragmentHidden = false;
}
