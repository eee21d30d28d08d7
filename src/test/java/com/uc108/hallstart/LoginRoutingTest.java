/*
 * Checks where SplashActivity sends the user for each start-up outcome: an accepted, rejected or
 * locked saved account, the logged-out flag, no account, a WeChat link, a server that never
 * answers, a blocked download folder and the channel plugin's answers. route launches the splash,
 * waits for it to finish, asserts exactly two new screens and returns the top one. Tests tell the
 * normal LoginActivity from the first-login one by its first extra. Manifest meta-data is changed
 * at run time through the package manager shadow, and TAG_LOGIN_AGGREGATION broadcasts are
 * collected in loginResults.
 */
package com.uc108.hallstart;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ct108.sdk.identity.LoginActivity;
import com.cymevo.m.hallhomemodule.R;
import com.cymevo.m.hallhomemodule.bean.OpenAppFunction;
import com.cymevo.m.hallhomemodule.ui.HallHomeActivity;
import com.cymevo.m.hallhomemodule.ui.SplashActivity;
import com.uc108.hallserver.HallServer;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.tcy.userlibrary.UserApi;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start-up routes every login outcome (saved account, server, settings, storage) to its screen. */
public class LoginRoutingTest extends HallTestBase {
    /**
     * Filled in arrival order; tests read index 0 as the first outcome broadcast.
     */
    private final List<Intent> loginResults = new ArrayList<>();
    /**
     * Set only by storageErrorDialog; the plain file must be deleted so later tests find storage
     * usable.
     */
    private File downloads;

    /** The app's statics outlive a test: its screens and a storage block must not reach the next one. */
    @After
    public void endScreens() {
        if (downloads != null) {
            downloads.delete();
        }
    }

    private static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    private static void setMeta(String key, String value) {
        Application app = RuntimeEnvironment.getApplication();
        // Edits the installed package's meta-data in place, so the splash sees the value the next
        // time it reads it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(key, value);
    }

    private void listenLoginResults() {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loginResults.add(intent);
            }
        }, new IntentFilter("TAG_LOGIN_AGGREGATION"));
    }

    /** Launches the splash and returns the one screen it routes to. */
    private Activity route(Intent intent) {
        int screens = host.started().size();
        final Activity splash = host.launch(SplashActivity.class, intent);
        assertTrue(host.runUntil(new HallHost.Condition() {
            @Override
            public boolean met() {
                // Waits on the splash finishing rather than on a target class, so the test
                // presumes nothing about the route.
                return splash.isFinishing();
            }
        }, 30000));
        // One second lets the routed screen come on top after the splash finishes.
        runFor(1000);
        // Two new screens, the splash and its target; any other count means an extra or a missing
        // screen, and the message lists them all.
        assertEquals("screens: " + host.started(), screens + 2, host.started().size());
        return host.top();
    }

    private static boolean isFirstLogin(Activity activity) {
        return activity instanceof LoginActivity && activity.getIntent().getBooleanExtra("first", false);
    }

    private static ViewGroup form(Activity login) {
        // The form is the first child of the content view; logIn and the tests rely on its
        // children by index: 1 name, 2 password, 3 submit, 4 message text.
        return (ViewGroup) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
    }

    private void logIn(Activity login, String name, String password) {
        ViewGroup form = form(login);
        ((TextView) form.getChildAt(1)).setText(name);
        ((TextView) form.getChildAt(2)).setText(password);
        form.getChildAt(3).performClick();
    }

    /** Saved password rejected: cleared, toast, login screen; there a wrong password stays, the right one goes home. */
    @Test
    public void rejectedPasswordIsClearedAndLoginScreenLogsIn() {
        // The server rejects this password for tester, so the saved login fails.
        UserApi.saveUserInfo("tester", "wrong");
        listenLoginResults();
        Activity splash = host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        TextView progress = (TextView) splash.findViewById(R.id.tv_progress);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.progress).getVisibility());
        // the bar grows over 20 s: from 0 to about half at 10 s
        assertEquals("资源加载中（不消耗流量）0%", progress.getText().toString());
        // The looper is advanced in 500 ms steps, 10 s in all, so each progress tick runs in turn;
        // the pattern accepts any value from 40% to 49%.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertTrue(progress.getText().toString(), progress.getText().toString().matches("资源加载中（不消耗流量）4\\d%"));

        final Activity login = waitFor(LoginActivity.class, 30000);
        assertFalse(isFirstLogin(login));
        assertTrue(splash.isFinishing());
        String pswFail = text(R.string.toast_splash_psw_fail);
        assertEquals(pswFail, ShadowToast.getTextOfLatestToast());
        // login_result 2 is the rejected outcome, and its toast text travels with it in the
        // broadcast.
        assertEquals(2, loginResults.get(0).getIntExtra("login_result", 0));
        assertEquals(pswFail, loginResults.get(0).getStringExtra("login_toast_text"));
        // The saved password is blanked, so the next start does not send it again.
        assertEquals("", UserApi.getUserInfos().get(0).getPassword());

        logIn(login, "tester", "bad");
        final TextView message = (TextView) form(login).getChildAt(4);
        // Waits for the failed attempt to fill the message field; the login screen must stay on
        // top.
        assertTrue(host.runUntil(new HallHost.Condition() {
            @Override
            public boolean met() {
                return message.length() > 0;
            }
        }, 10000));
        assertEquals(pswFail, message.getText().toString());
        assertTrue(host.top() == login);
        logIn(login, "tester", "123456");
        waitFor(HallHomeActivity.class, 10000);
        // After a good login the new password is saved back to the account.
        assertEquals("123456", UserApi.getUserInfos().get(0).getPassword());
    }

    /** No saved account: the first-login screen. */
    @Test
    public void noSavedAccountOpensFirstLogin() {
        assertTrue(isFirstLogin(route(new Intent(Intent.ACTION_MAIN))));
    }

    /** The server never answers: 30 s of the splash's clock lead to login, unless blockJump is set. */
    @Test
    public void noLoginAnswerWithin30sGoesToLoginUnlessBlockJump() throws Exception {
        UserApi.saveUserInfo("tester", "123456");
        server.stop();
        // The socket holds the port without ever answering, so the login request waits instead of
        // failing at once.
        ServerSocket silent = new ServerSocket(18765);
        try {
            // With blockJump set, 31 s of looper time must still leave the splash running.
            setMeta("blockJump", "true");
            Activity blocked = host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
            assertFalse(blocked.isFinishing());
            blocked.finish();
            setMeta("blockJump", "false");
            Activity splash = host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
            // With blockJump false, 30 s on the splash's clock are enough to finish it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            assertTrue(splash.isFinishing());
            assertFalse(isFirstLogin(waitFor(LoginActivity.class, 5000)));
        } finally {
            // The socket is closed before a server starts again on the same port, which it could
            // not bind otherwise.
            silent.close();
        }
        server = HallServer.start(18765);
        runFor(500);
    }

    /** A plain file where the download folder should be: the splash shows the storage dialog. */
    private Dialog storageErrorDialog() throws Exception {
        UserApi.saveUserInfo("tester", "123456");
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // mounted: the folder is in this test's own storage, not in the machine's /data
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The Download folder under external storage and the package name; a plain file with that
        // name keeps the folder from being made.
        downloads = new File(Environment.getExternalStorageDirectory(), pkg + "/" + Environment.DIRECTORY_DOWNLOADS);
        downloads.getParentFile().mkdirs();
        // createNewFile returns false if the file already exists, so a leftover from another run
        // fails here.
        assertTrue(downloads.createNewFile());
        host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        assertTrue(host.runUntil(new HallHost.Condition() {
            @Override
            public boolean met() {
                return ShadowDialog.getLatestDialog() != null;
            }
        }, 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(text(R.string.storeage_error), ((TextView) dialog.findViewById(R.id.hall_alert_title)).getText().toString());
        return dialog;
    }

    /** Storage dialog: Resume goes on with the routing (home); Exit ends the app. */
    @Test
    public void storageErrorDialogResumesRouting() throws Exception {
        storageErrorDialog().findViewById(R.id.hall_alert_positive).performClick();
        waitFor(HallHomeActivity.class, 20000);
    }

    @Test
    public void storageErrorExitEndsApp() throws Exception {
        storageErrorDialog().findViewById(R.id.hall_alert_negative).performClick();
        // Exit kills the process; ShadowProcess records the kill instead of ending the JVM.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /** Logged out: no login sent, code 2 without text; a locked account: its toast, password cleared, no progress. */
    @Test
    public void loggedOutAndLockedAccountGoToLogin() {
        UserApi.saveUserInfo("tester", "123456");
        ApiManager.getAccountApi().setLoginOutFlag(true);
        listenLoginResults();
        Activity login = route(new Intent(Intent.ACTION_MAIN));
        assertTrue(login instanceof LoginActivity && !isFirstLogin(login));
        // Exactly one result broadcast and no toast at all, unlike the rejected-password case.
        assertEquals(1, loginResults.size());
        assertEquals(2, loginResults.get(0).getIntExtra("login_result", 0));
        assertEquals("", loginResults.get(0).getStringExtra("login_toast_text"));
        assertNull(ShadowToast.getLatestToast());

        ApiManager.getAccountApi().setLoginOutFlag(false);
        // The check on get(0) at the end shows the newly saved account is the first entry.
        UserApi.saveUserInfo("locked", "123456");
        Activity login2 = route(new Intent(Intent.ACTION_MAIN));
        // started().get(2) is the second splash: index 0 is the first splash, 1 the first login
        // screen; for a locked account its progress bar stays hidden.
        assertEquals(View.GONE, host.started().get(2).findViewById(R.id.progress).getVisibility());
        assertTrue(login2 instanceof LoginActivity && login2 != login);
        assertEquals(text(R.string.toast_splash_loginstatus_fail), ShadowToast.getTextOfLatestToast());
        assertEquals("", UserApi.getUserInfos().get(0).getPassword());
    }

    /** A WeChat-login link (uritype 2) without account: WeChat is not installed here, so toast and first login. */
    @Test
    public void weixinLinkWithoutAccountOpensFirstLogin() {
        OpenAppFunction function = new OpenAppFunction();
        // uritype 2 asks for WeChat login; with no saved account the splash tries WeChat, finds it
        // missing here, shows the toast and opens first login.
        function.uritype = 2;
        Activity login = route(new Intent(Intent.ACTION_MAIN).putExtra("openAppFunction", function));
        assertTrue(isFirstLogin(login));
        assertEquals(text(R.string.toast_tips_uninstasll_weixin), ShadowToast.getTextOfLatestToast());
    }

    /** Channel aggregation: the plugin's 3 (no account) and 2 (rejected) go to login with their toasts, 1 home. */
    @Test
    public void channelPluginAnswersRoute() {
        // CHANNEL_AGGREGATION hands login to the channel plugin; the three routes below give it no
        // account, a bad password, then a good one.
        setMeta("aggregation_type", "CHANNEL_AGGREGATION");
        Activity login = route(new Intent(Intent.ACTION_MAIN));
        assertTrue(login instanceof LoginActivity);
        assertEquals("您需要登录才能进入游戏哦", ShadowToast.getTextOfLatestToast());
        UserApi.saveUserInfo("tester", "bad");
        assertTrue(route(new Intent(Intent.ACTION_MAIN)) instanceof LoginActivity);
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        UserApi.saveUserInfo("tester", "123456");
        assertTrue(route(new Intent(Intent.ACTION_MAIN)) instanceof HallHomeActivity);
    }
}
