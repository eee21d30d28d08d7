/*
 * Subclass whose constructor and initAndLogin only forward to AppSDKInitBase, so the base set-up
 * and login flow run unchanged.
 */
package com.cymevo.m.hallhomemodule.logic;

import android.app.Activity;

public class AppSDKInit extends AppSDKInitBase {
    public AppSDKInit(int deliverst) {
        super(deliverst);
    }

    @Override
    public void initAndLogin(final Activity activity) {
        super.initAndLogin(activity);
    }

}
