/*
 * Checks that an application started in a process named "<package>:game" runs that process's
 * start-up. Config swaps in an application that reports pid 4343 and lists only that process
 * before the real start-up runs. The test then checks Tinker, the common database, an event
 * written with the log settings, and the exact set of receivers registered.
 */
package com.uc108.hallstart;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.tencent.tinker.lib.tinker.Tinker;
import com.uc108.mobile.basecontent.GlobalApplication;
import com.uc108.mobile.basecontent.utils.EventUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.TreeSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The application started in the game process "<package>:game" runs that process's branch. */
@Config(application = AppGameProcessTest.GameProcessApplication.class)
public class AppGameProcessTest extends HallTestBase {

    /** The app started by the runtime in its game process. */
    public static class GameProcessApplication extends GlobalApplication {
        @Override
        protected void attachBaseContext(Context base) {
            // This must equal the pid in the process entry below, so the start-up sees the ":game"
            // name as its own.
            ShadowProcess.setPid(4343);
            shadowOf((ActivityManager) base.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(
                    new ActivityManager.RunningAppProcessInfo(base.getPackageName() + ":game", 4343, null)));
            super.attachBaseContext(base);
        }
    }

    /** The game process never sets up the hall's download manager. */
    @Override
    protected void newProcess() {
    }

    @Test
    public void gameProcessStartsItsServicesButNoHallReceivers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(Tinker.with(app).isTinkerInstalled());
        // The common database file exists only if the game process's start-up created it.
        assertTrue(app.getDatabasePath("common.db").exists());
        // statistics started with the log SDK's settings
        EventUtil.onEvent("game_event");
        String log = new String(Files.readAllBytes(new File(app.getFilesDir(), "tcylog/log.txt").toPath()), StandardCharsets.UTF_8);
        // The logged line must carry both the event id and the app code taken from the log
        // settings.
        assertTrue(log, log.contains("\"logid\":\"game_event\"") && log.contains("\"appCode\":\"tcyapp\""));
        Set<String> actions = new TreeSet<>();
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            // Only each filter's first action is taken, and the TreeSet sorts them, so the
            // expected string is in code-point order: the TAG_ actions come before the lowercase
            // android.net action.
            actions.add(receiver.intentFilter.getAction(0));
        }
        assertEquals("[TAG_GET_SHARE_WHEN_IN_GAME, TAG_SHUT_GAME, " + ConnectivityManager.CONNECTIVITY_ACTION + "]", actions.toString());
    }
}
