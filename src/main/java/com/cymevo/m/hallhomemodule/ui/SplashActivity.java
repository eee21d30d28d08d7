/*
 * A launch activity whose behaviour comes entirely from SplashActivityBase; onResume only calls
 * through to it.
 */
package com.cymevo.m.hallhomemodule.ui;

public class SplashActivity extends SplashActivityBase {

    @Override
    protected void onResume() {
        super.onResume();
    }
}
