/*
 * Forwards initialisation, resume, pause and touch events to an implementation loaded by class
 * name at class-load time. If that class cannot be loaded or instantiated, every method becomes a
 * no-op.
 */
package com.uc108.mobile.debugcompilemodule;

import android.app.Activity;
import android.app.Application;
import android.view.MotionEvent;

import com.uc108.gamecenter.commonutils.utils.PackageUtilsInCommon;

public class CtBugtags {
    static final String BUILD_COUNT = ".004";
    /**
     * Appends the build suffix to the app's version name; a version name of "2.1" gives "2.1.004".
     */
    public static final String BUGTAGS_VERSION = PackageUtilsInCommon.getVersionName() + BUILD_COUNT;
    private static BugtagsInterface bugtagsInterface;

    // Load the optional implementation by reflection; it stays null if the class is missing.
    static {
        try {
            // Any exception, including ClassNotFoundException or a failed cast, is swallowed here,
            // leaving the field null.
            bugtagsInterface = (BugtagsInterface) Class.forName("com.uc108.mobile.debugcompilemoduleimp.BugtagsInterfaceImpl").newInstance();
        } catch (Exception e) {
        }
    }

    public static void init(String vers, int versCode, Application applicationContext) {
        if (bugtagsInterface != null) {
            bugtagsInterface.init(vers, versCode, applicationContext);
        }
    }

    public static void onResume(Activity activity) {
        if (bugtagsInterface != null) {
            bugtagsInterface.onResume(activity);
        }
    }

    public static void onPause(Activity activity) {
        if (bugtagsInterface != null) {
            bugtagsInterface.onPause(activity);
        }
    }

    public static void onDispatchTouchEvent(Activity activity, MotionEvent event) {
        if (bugtagsInterface != null) {
            bugtagsInterface.onDispatchTouchEvent(activity, event);
        }
    }
}
