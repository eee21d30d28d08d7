/*
 * Runs the whole start as one Robolectric test with native graphics: a local HTTP server on port
 * 18765, a saved login, granted permissions and mounted external storage, then the launcher
 * activity through HallHost. It waits up to a minute of real time for the home page, lets three
 * more seconds pass, and saves the last screen. It only prints whether home was reached, so the
 * test fails only when something throws.
 */
package com.uc108.hallstart;

import android.content.Intent;
import android.os.Environment;

import com.cymevo.m.hallhomemodule.ui.HallHomeActivity;
import com.cymevo.m.hallhomemodule.ui.SplashActivity;
import com.uc108.hallserver.HallServer;
import com.uc108.mobile.tcy.userlibrary.UserApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * The start (README): the hall server stand-in, then the app from its launcher activity with a saved
 * account, until the home page shows. Prints each screen and saves a PNG of it under target/start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HallStart {

    @Test
    public void start() {
        HallServer server = HallServer.start(18765);
        try {
            UserApi.saveUserInfo("tester", "123456");
            HallHost.grantAllPermissions();
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            final HallHost host = new HallHost(new File("target/start"));
            host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
            boolean home = host.runUntil(new HallHost.Condition() {
                @Override
                public boolean met() {
                    // Compared against top, which skips finishing screens, so a splash that is
                    // still closing never counts as reached.
                    return host.top() instanceof HallHomeActivity;
                }
            }, 60000);
            // the card's icons arrive from the server
            host.runUntil(new HallHost.Condition() {
                @Override
                public boolean met() {
                    // A condition that never holds makes runUntil run the full three seconds of
                    // real time, with frames and server answers processed along the way.
                    return false;
                }
            }, 3000);
            if (host.top() != null) {
                host.saveShot(host.top());
            }
            System.out.println(home ? "home page reached" : "home page NOT reached");
        } finally {
            // Stopped in finally, so the server is stopped even when the run throws.
            server.stop();
        }
    }
}
