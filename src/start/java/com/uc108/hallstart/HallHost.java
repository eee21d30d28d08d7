/*
 * Drives an app under Robolectric the way a device's system would, from a test that owns the main
 * thread. A test creates the host first, which pauses the choreographer, then calls launch for the
 * first screen and runUntil to let time pass. Each pass of runUntil moves the main looper on by
 * the real time elapsed, turns the activity-start intents the app queued into new controllers on
 * top of the stack, and tears down finished activities, showing the one below again. The
 * controller list is the back stack, with its last entry on top; the started list keeps every
 * activity in launch order for naming screenshots.
 */
package com.uc108.hallstart;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the device's part for the app under Robolectric (its host): grants the runtime permissions,
 * starts each activity the app asks for, ends the ones it finishes, and runs the main looper with the
 * clock following real time while the app's background work (HTTP to the hall server stand-in) runs;
 * frames come as that clock passes.
 */
public final class HallHost {

    /**
     * Polled once per pass of runUntil, after the looper has run and screens have been started and
     * ended; a check that blocks stalls the whole loop.
     */
    public interface Condition {
        boolean met();
    }

    /**
     * Back stack of live activities, oldest first, with the last entry being the one shown;
     * entries leave it only through endFinished.
     */
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    /**
     * Every activity launched, in launch order, never trimmed; an activity's index here prefixes
     * its screenshot name, so the first screen's shot starts with 0-.
     */
    private final List<Activity> started = new ArrayList<>();
    private final File shotDir;

    /**
     * Frames follow the clock that the host advances, as on a device, so an animation does not run
     * whole in one idle. Create the host before the app starts.
     *
     * @param shotDir where a PNG of each screen is saved, or null for none
     */
    public HallHost(File shotDir) {
        this.shotDir = shotDir;
        // With the choreographer paused, frame callbacks run only when the looper's clock is moved
        // on, which runUntil and saveShot do.
        ShadowChoreographer.setPaused(true);
    }

    public static void grantAllPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted on the application's shadow, so permission checks from any activity of the app
        // see them; tests that denied some call this again to grant them back.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
    }

    /** Creates and shows the activity of an intent over the one shown, as the system would. */
    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // all but the last controller are stopped
        ActivityController<? extends Activity> below = controllers.isEmpty() ? null : controllers.get(controllers.size() - 1);
        // Pausing the shown activity before the new one is set up and stopping it afterwards
        // follows the device order: old onPause, new create through resume, old onStop.
        if (below != null) {
            below.pause();
        }
        // setup runs create, start, post-create, resume and visible, so the new activity is laid
        // out when this returns.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        if (below != null) {
            below.stop();
        }
        controllers.add(c);
        started.add(c.get());
        System.out.println("screen: " + cls.getSimpleName());
        return c.get();
    }

    /** Runs until the condition holds or timeoutMs of real time pass; returns whether it holds. */
    public boolean runUntil(Condition condition, long timeoutMs) {
        // Both end and last use wall time, so the looper is moved on by the real time each pass
        // took and the app's timers keep pace with its background threads.
        long end = System.currentTimeMillis() + timeoutMs;
        long last = System.currentTimeMillis();
        while (true) {
            long now = System.currentTimeMillis();
            // On the first pass now is about equal to last, so only work already due runs; later
            // passes move the clock by the 20 ms sleep plus the pass's own time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            // Starting new screens before ending finished ones lets a screen that starts its
            // successor and finishes in the same pass hand over without the stack ever going
            // empty.
            startRequested();
            endFinished();
            if (condition.met()) {
                return true;
            }
            // The condition is tested once more after the deadline passes, so a condition met
            // during the last pass still returns true.
            if (now > end) {
                return false;
            }
            try {
                // The pause lets the app's own threads make progress between passes over the
                // looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void startRequested() {
        Intent intent;
        // Drains every intent the app has started since the last pass, in order; each launch
        // stacks the next screen on top of the previous one.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Intents without a component, such as the settings screen, are printed and dropped,
            // and the stack is left unchanged.
            if (intent.getComponent() == null) {
                System.out.println("system intent: " + intent);
                continue;
            }
            try {
                launch((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
            } catch (ClassNotFoundException e) {
                // A component whose class is not on the classpath ends the whole run rather than
                // being skipped.
                throw new IllegalStateException(e);
            }
        }
    }

    /** Ends the finished activities; the one below a finished top is shown again. */
    private void endFinished() {
        // Iterates over a copy because entries are removed from controllers inside the loop.
        for (ActivityController<? extends Activity> c : new ArrayList<>(controllers)) {
            if (c.get().isFinishing()) {
                // Taken before the removal, since afterwards the last entry is the one below.
                boolean wasTop = c == controllers.get(controllers.size() - 1);
                controllers.remove(c);
                // The shot is taken before any lifecycle step, while the window is still drawn.
                saveShot(c.get());
                if (wasTop) {
                    c.pause();
                    ActivityController<? extends Activity> below = controllers.isEmpty() ? null : controllers.get(controllers.size() - 1);
                    if (below != null) {
                        // The one below was stopped when this one was launched over it, so it is
                        // restarted and resumed before the finishing one stops, as on a device.
                        below.restart().resume().topActivityResumed(true);
                    }
                    c.stop().destroy();
                } else {
                    // An activity below the top was already paused and stopped by launch when
                    // something opened over it, so only destroy is left.
                    c.destroy();
                }
            }
        }
    }

    private ActivityController<? extends Activity> topController() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            // Skips activities that have finished but have not yet been ended by runUntil, so top
            // never returns a screen on its way out.
            if (!controllers.get(i).get().isFinishing()) {
                return controllers.get(i);
            }
        }
        return null;
    }

    /** The newest activity that is still shown, or null. */
    public Activity top() {
        ActivityController<? extends Activity> c = topController();
        return c == null ? null : c.get();
    }

    public List<Activity> started() {
        // Returns the field itself, so callers also see launches made later.
        return started;
    }

    /** Saves a PNG of the activity's window under shotDir. */
    public void saveShot(Activity activity) {
        // There is nothing to save without a directory or window; a view that is not yet laid out,
        // with a width or height of zero, is skipped as well.
        if (shotDir == null || activity.getWindow() == null) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() <= 0 || root.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // a device draws frame after frame: the first frame starts the pictures' fade-in
        root.draw(new Canvas(bitmap));
        // This also moves the shared main looper clock half a second on, so any app work due in
        // that time runs here too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        root.draw(new Canvas(bitmap));
        shotDir.mkdirs();
        // For example, the third screen launched, if it were a HallHomeActivity, is saved as
        // 2-HallHomeActivity.png; an activity not launched through the host gets index -1.
        File file = new File(shotDir, started.indexOf(activity) + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("saved: " + file);
        } catch (Exception e) {
            // A failed write is printed rather than thrown, so a missing picture never fails the
            // run.
            System.out.println("no picture of " + activity + ": " + e);
        }
    }
}
