/*
 * Finds the implementation class by name at run time and calls its static install. Any reflection
 * or install failure is swallowed.
 */
package com.uc108.mobile.debugcompilemodule;

import android.app.Application;

/**
 * Static facade over the optional debug module; does nothing when that module is absent.
 */
public class CtLeakCanary {

    public static void install(Application application) {
        try {
            Class.forName("com.uc108.mobile.debugcompilemoduleimp.LeakCanaryImpl")
                    .getMethod("install", Application.class).invoke(null, application);
        } catch (Exception e) {
        }
    }
}
