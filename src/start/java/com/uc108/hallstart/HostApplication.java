/*
 * Sets up process state before the app's own start-up runs: a fixed pid, and a single running
 * process named after the package that carries that same pid. Code that finds its process by
 * matching its pid against the running list therefore finds the main process.
 */
package com.uc108.hallstart;

import android.app.ActivityManager;
import android.content.Context;

import com.uc108.mobile.basecontent.GlobalApplication;

import org.robolectric.shadows.ShadowProcess;

import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's process for the app under Robolectric: before the application starts, the process gets a
 * pid and is listed under the package name, as a device lists the app's main process (Robolectric's
 * pid is 0, which Tinker reads as "no process"). Named in robolectric.properties.
 */
public class HostApplication extends GlobalApplication {

    @Override
    protected void attachBaseContext(Context base) {
        // This must equal the pid in the process info below, since the lookup pairs the two.
        ShadowProcess.setPid(4242);
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                base.getPackageName(), 4242, null);
        shadowOf((ActivityManager) base.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(info));
        // Called last, so the superclass's start-up already sees the pid and process list.
        super.attachBaseContext(base);
    }
}
