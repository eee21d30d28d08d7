/*
 * Adds up foreground time on the elapsedRealtime clock, which keeps counting through sleep and
 * ignores wall-clock changes.
 */
package com.uc108.mobile.ctstatistics.services;

import android.os.SystemClock;

/**
 * Counts how long the app is in the foreground: the time between each onResume and the next onPause.
 */
public class AppTimeService {
    private static final AppTimeService instance = new AppTimeService();
    private long foregroundMillis;
    /**
     * -1 means not resumed. An onPause without an earlier onResume adds nothing, and a second
     * onResume restarts the interval.
     */
    private long resumedAt = -1;

    public static AppTimeService getInstance() {
        return instance;
    }

    public void init() {
        foregroundMillis = 0;
        resumedAt = -1;
    }

    public void onResume() {
        resumedAt = SystemClock.elapsedRealtime();
    }

    public void onPause() {
        if (resumedAt >= 0) {
            foregroundMillis += SystemClock.elapsedRealtime() - resumedAt;
            resumedAt = -1;
        }
    }
}
