/*
 * Application entry for the hall, built on Tinker's TinkerApplication, which loads the delegate
 * class named in the constructor with all patch types enabled.
 */
package com.uc108.mobile.basecontent;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

/**
 * The hall application: Tinker's application, whose work is done by its delegate
 * HallApplicationBase. Also holds process-wide flags of the hall.
 */
public class GlobalApplication extends TinkerApplication {
    /**
     * Set while the hall restarts itself; the next SDK init clears it.
     */
    public static boolean isDoRestart = false;
    private static boolean isDestroyed = false;

    public GlobalApplication() {
        // The delegate is named by a string, so renaming or moving that class means updating this
        // text as well.
        super(ShareConstants.TINKER_ENABLE_ALL, "com.uc108.mobile.gamecenter.application.HallApplicationBase");
    }

    public static void setIsDestroyed(boolean destroyed) {
        isDestroyed = destroyed;
    }
}
