/*
 * Base class for the hall start-up tests. Before each test it starts a HallServer, creates a
 * HallHost, grants permissions and resets the app's static download and tap state. After each test
 * it finishes every started activity and stops the server. Subclasses drive the app only through
 * host: waitFor and runFor both loop on host.runUntil, waitFor until a class is on top and runFor
 * with a condition that never holds. shownTexts, text and find walk view trees to read or locate
 * what a screen shows.
 */
package com.uc108.hallstart;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cymevo.m.hallhomemodule.ui.HallHomeActivity;
import com.cymevo.m.hallhomemodule.ui.SplashActivity;
import com.ct108.download.CtDownloadManager;
import com.uc108.gamecenter.commonutils.utils.CommonUtils;
import com.uc108.hallserver.HallServer;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.gamelibrary.download.GameDownloadManager;
import com.uc108.mobile.tcy.userlibrary.UserApi;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * Tests run the app as the start does: the hall server stand-in on the manifest's port, the host
 * granting permissions and starting the activities the app asks for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HallTestBase {
    protected HallServer server;
    protected HallHost host;

    @Before
    public void startServer() {
        // The same port is passed again by tests that stop the server mid-test and start it anew.
        server = HallServer.start(18765);
        host = new HallHost(null);
        HallHost.grantAllPermissions();
        newProcess();
    }

    /** As a new process: storage mounted, download managers read the saved tasks anew, no taps left. */
    protected void newProcess() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Static fields survive between test methods, so fresh singletons are put in place and
        // each manager rebuilds its state instead of keeping the last test's objects.
        ReflectionHelpers.setStaticField(GameDownloadManager.class, "instance", new GameDownloadManager());
        ReflectionHelpers.setStaticField(CtDownloadManager.class, "instance", new CtDownloadManager());
        // -1 drops the previous test's last tap time, so a test's first click is not measured
        // against it.
        ReflectionHelpers.setStaticField(CommonUtils.class, "lastClickTime", -1L);
        ApiManager.getHallApi().initHallDownloadManager();
    }

    /** The app's statics outlive a test method: its screens end as the process would. */
    @After
    public void stopServer() {
        // Every started screen is finished, not only the top one; runFor(100) lets their finish
        // callbacks run before the server goes away.
        for (Activity activity : host.started()) {
            activity.finish();
        }
        runFor(100);
        server.stop();
    }

    /** Runs the host until the activity of that class is on top (or fails after timeoutMs). */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T waitFor(final Class<T> cls, long timeoutMs) {
        // On timeout the message names the class actually on top, so a failure shows which screen
        // was reached instead.
        assertTrue("no " + cls.getSimpleName() + " on top, top is " + host.top(),
                host.runUntil(new HallHost.Condition() {
                    @Override
                    public boolean met() {
                        return cls.isInstance(host.top());
                    }
                }, timeoutMs));
        // The cast holds because the assertion passed only if host.top() was an instance of cls.
        return (T) host.top();
    }

    /** Lets the app run for ms of real time. */
    protected void runFor(long ms) {
        host.runUntil(new HallHost.Condition() {
            @Override
            public boolean met() {
                // Never met, so runUntil always spends the whole ms; its false result is ignored.
                return false;
            }
        }, ms);
    }

    /** Starts from the launcher with the saved account tester/123456 and waits for the home page. */
    protected HallHomeActivity startToHome() {
        UserApi.saveUserInfo("tester", "123456");
        host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        return waitFor(HallHomeActivity.class, 30000);
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    protected static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE hides its whole subtree, so nothing under it is collected;
        // each child's visibility is checked again one level down.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Subclasses such as Button and EditText count as TextViews and end the descent;
        // depth-first order over children gives layout order, e.g. a cell with an icon and two
        // labels yields the two labels in child order.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(shownTexts(group.getChildAt(i)));
            }
        }
        return texts;
    }

    /** The view of that id in the nearest cell around the shown text. */
    protected static View find(View root, String text, int id) {
        View view = text(root, text);
        // Climbs from the matching TextView until an ancestor holds the id, so the view found
        // belongs to the same cell; the text must be shown under root, or the test fails with an
        // exception.
        while (view.findViewById(id) == null) {
            view = (View) view.getParent();
        }
        return view.findViewById(id);
    }

    /** The first TextView under the view that shows the text, or null. */
    protected static View text(View view, String text) {
        // Unlike shownTexts, visibility is ignored and the whole text must match exactly; the
        // search is depth-first, so the first match in layout order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = text(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
