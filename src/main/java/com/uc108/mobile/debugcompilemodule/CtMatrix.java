/*
 * Calls the static init of a class found by name at run time. If the class or method is missing or
 * throws, nothing happens.
 */
package com.uc108.mobile.debugcompilemodule;

import android.app.Application;

/**
 * Static facade over the optional debug module; does nothing when that module is absent.
 */
public class CtMatrix {

    public static void init(Application application) {
        try {
            Class.forName("com.uc108.mobile.debugcompilemoduleimp.MatrixImpl")
                    .getMethod("init", Application.class).invoke(null, application);
        } catch (Exception e) {
        }
    }
}
