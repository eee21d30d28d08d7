/*
 * Static forwarders to CtStatistics. onEvent sends no parameters, onEventCustom sends a map, and
 * logSdkStartLog records a start entry in the log SDK only.
 */
package com.uc108.mobile.basecontent.utils;

import com.uc108.mobile.ctstatistics.CtStatistics;

import java.util.Map;

/**
 * The app's statistics calls, passed on to CtStatistics.
 */
public class EventUtil {

    public static void onEvent(String eventId) {
        CtStatistics.onEvent(eventId, null);
    }

    public static void onEventCustom(String eventId, Map<String, String> params) {
        CtStatistics.onEvent(eventId, params);
    }

    public static void logSdkStartLog() {
        CtStatistics.logStart();
    }
}
