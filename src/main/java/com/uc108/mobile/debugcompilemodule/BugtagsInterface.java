/*
 * The calls a debug build implements: init with the app version and the application, then resume,
 * pause and touch hooks for each activity.
 */
package com.uc108.mobile.debugcompilemodule;

import android.app.Activity;
import android.app.Application;
import android.view.MotionEvent;

/**
 * What the optional debug module's Bugtags implementation provides (see CtBugtags).
 */
public interface BugtagsInterface {
    void init(String vers, int versCode, Application applicationContext);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onDispatchTouchEvent(Activity activity, MotionEvent event);
}
