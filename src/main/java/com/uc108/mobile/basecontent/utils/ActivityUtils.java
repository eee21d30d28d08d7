/*
 * Finds the screen now on top by scanning the activity list that BaseActivity keeps.
 */
package com.uc108.mobile.basecontent.utils;

import android.app.Activity;

import com.uc108.mobile.basecontent.BaseActivity;

public class ActivityUtils {

    /**
     * The newest tracked screen that is not finishing, or null.
     */
    public static Activity getShowingActivity() {
        // Walks backwards from the last entry and skips screens that are finishing. An empty list,
        // or one where every screen is finishing, returns null.
        for (int i = BaseActivity.mActivities.size() - 1; i >= 0; i--) {
            Activity activity = BaseActivity.mActivities.get(i);
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }
}
