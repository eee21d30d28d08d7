// Stand-in for the share SDK: no share channels here; init keeps the application.
package com.uc108.mobile.ctsharesdk;

import android.app.Application;

public class CtShareSDK {
    private static Application application;

    public static void init(Application application) {
        CtShareSDK.application = application;
    }
}
