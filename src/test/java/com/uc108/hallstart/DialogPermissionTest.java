/*
 * Tests the city dialogs on the home page, the splash screen's runtime permission flow, the
 * permission helper's choice of callback, and the dialog queue's priority rules. Location comes
 * from a fixed GPS last-known fix, city behaviour from the local server's data, and permission
 * results are fed by calling onRequestPermissionsResult with -1 for denied and 0 for granted.
 * Dialogs are found as the newest HallAlertDialog that Robolectric recorded, so where a dismissed
 * one matters a test checks isShowing.
 */
package com.uc108.hallstart;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.cymevo.m.hallhomemodule.R;
import com.cymevo.m.hallhomemodule.logic.CityDialogManager;
import com.cymevo.m.hallhomemodule.ui.ChooseLocationActivity;
import com.cymevo.m.hallhomemodule.ui.HallHomeActivity;
import com.cymevo.m.hallhomemodule.ui.SplashActivity;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.basecontent.dialog.HallAlertDialog;
import com.uc108.mobile.ctpermission.PermissionCallbackAdapter;
import com.uc108.mobile.ctpermission.PermissionHelper;
import com.uc108.mobile.dialogmanager.DialogUtil;
import com.uc108.mobile.dialogmanager.bean.DialogBean;
import com.uc108.mobile.dialogmanager.bean.DialogBean.DialogType;
import com.uc108.mobile.tcy.userlibrary.UserApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9 and 10: city dialogs through the dialog queue, runtime permissions on the splash. */
public class DialogPermissionTest extends HallTestBase {
    private static final String PHONE = "android.permission.READ_PHONE_STATE";
    private static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private static final String COARSE = "android.permission.ACCESS_COARSE_LOCATION";
    private static final String FINE = "android.permission.ACCESS_FINE_LOCATION";
    /**
     * Used to move the clock just past one frame without reaching longer delays.
     */
    private static final Duration FRAME = Duration.ofMillis(20); // dialogs show on the next frame
    private Application app;

    @Before
    public void getApp() {
        app = RuntimeEnvironment.getApplication(); // created once the server runs
    }

    private void locateAt(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The fix is stamped with the current time, so it counts as recent.
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * Scans from the newest, so it returns the most recent HallAlertDialog even if that one has
     * since been dismissed.
     */
    private static Dialog latestAlert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof HallAlertDialog) {
                return shown.get(i);
            }
        }
        return null;
    }

    private static List<String> dialogTexts(Dialog dialog) {
        return shownTexts(dialog.getWindow().getDecorView());
    }

    @Test
    public void interventionDialogFromServerDataOfferedOnce() {
        // The server marks the city for intervention before the app starts, so the home page's
        // first location answer brings the dialog.
        server.data().getAsJsonObject("cities").getAsJsonObject("上海").addProperty("intervention", true);
        // This fix is reported as the city the server data was changed for.
        locateAt(31.23, 121.47);
        startToHome();
        runFor(1000);
        Dialog dialog = latestAlert();
        assertTrue(dialogTexts(dialog).toString(), dialogTexts(dialog).contains("当前定位：上海黄浦区"));
        dialog.findViewById(R.id.btn_confirm).performClick();
        waitFor(ChooseLocationActivity.class, 5000);
        assertFalse(dialog.isShowing());
        // A fresh home page after the dialog was answered must not offer it again, so the newest
        // alert is still the old one.
        host.launch(HallHomeActivity.class, new Intent());
        runFor(1000);
        assertSame(dialog, latestAlert());
    }

    /** A start without a location fix while the server now marks the city located before: one city dialog at a time. */
    @Test
    public void cityDialogsShowOneAtATime() {
        locateAt(31.23, 121.47);
        // A first location records the city, so the later start finds it as located before.
        ApiManager.getProfileApi().locate();
        runFor(1000);
        // Clearing the fix makes this start fail to locate.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        server.data().getAsJsonObject("cities").getAsJsonObject("上海").addProperty("intervention", true);
        startToHome();
        runFor(1000);
        Dialog first = latestAlert();
        List<String> firstTexts = dialogTexts(first);
        assertEquals(1, showingAlerts());
        first.dismiss();
        runFor(1000);
        assertEquals(1, showingAlerts());
        assertTrue(firstTexts + " then " + dialogTexts(latestAlert()), firstTexts.contains(app.getString(R.string.location_fail))
                ^ dialogTexts(latestAlert()).contains(app.getString(R.string.location_fail)));
    }

    private static int showingAlerts() {
        int n = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Counts only alerts still showing, since the recorded list keeps dismissed ones.
            n += dialog instanceof HallAlertDialog && dialog.isShowing() ? 1 : 0;
        }
        return n;
    }

    /** An answer that comes while the home page is hidden waits until the home page shows again. */
    @Test
    public void interventionWaitsWhileHomeHidden() {
        server.data().getAsJsonObject("cities").getAsJsonObject("上海").addProperty("intervention", true);
        // Built directly rather than through the host, so pausing and resuming are controlled by
        // hand.
        ActivityController<HallHomeActivity> home = Robolectric.buildActivity(HallHomeActivity.class).setup();
        locateAt(31.23, 121.47);
        ApiManager.getProfileApi().locate();
        runFor(1000);
        home.pause();
        CityDialogManager.getInstance().initChangeCityDialog(home.get());
        runFor(1000);
        // The answer came while the home page was paused, so nothing is shown yet.
        assertEquals(null, latestAlert());
        home.resume();
        // Resuming lets the held city dialog show within 600 ms.
        runFor(600);
        assertTrue(dialogTexts(latestAlert()).contains("当前定位：上海黄浦区"));
        home.get().finish();
    }

    /** Only location denied: init goes on; locating then fails and the home offers choosing the city. */
    @Test
    public void locationDeniedThenLocationFailDialog() {
        shadowOf(app).denyPermissions(COARSE, FINE);
        UserApi.saveUserInfo("tester", "123456");
        SplashActivity splash = host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // With only the location pair denied, the splash asks for just those two, coarse first.
        assertEquals(Arrays.asList(COARSE, FINE), Arrays.asList(request.requestedPermissions));
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, -1});
        waitFor(HallHomeActivity.class, 30000);
        runFor(500);
        Dialog dialog = latestAlert();
        assertTrue(dialogTexts(dialog).contains(app.getString(R.string.location_fail)));
        // Confirming the location failure opens the city chooser.
        dialog.findViewById(R.id.hall_alert_positive).performClick();
        waitFor(ChooseLocationActivity.class, 5000);
    }

    @Test
    public void necessaryDeniedForGoodOpensSettings() {
        shadowOf(app).denyPermissions(PHONE);
        SplashActivity splash = host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // Only the denied phone permission is requested.
        assertEquals(Arrays.asList(PHONE), Arrays.asList(request.requestedPermissions));
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        runFor(300);
        Dialog dialog = latestAlert();
        assertTrue(dialogTexts(dialog).contains(app.getString(R.string.home_permission_fail)));
        dialog.findViewById(R.id.hall_alert_positive).performClick();
        // Taken straight from the queue, since no runUntil has consumed it; its action and package
        // data open the app's settings page.
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // The splash finishes once it has sent the user to settings.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void necessaryDeniedWithRationaleAsksAgain() {
        shadowOf(app).denyPermissions(WRITE);
        // With a rationale shown for WRITE, the denial leads to the rationale dialog instead of
        // the settings dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        UserApi.saveUserInfo("tester", "123456");
        SplashActivity splash = host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        PermissionsRequest first = shadowOf(splash).getLastRequestedPermission();
        splash.onRequestPermissionsResult(first.requestCode, first.requestedPermissions, new int[]{-1});
        runFor(300);
        Dialog dialog = latestAlert();
        assertTrue(dialogTexts(dialog).contains(app.getString(R.string.home_permission_rationale)));
        dialog.findViewById(R.id.hall_alert_positive).performClick();
        PermissionsRequest again = shadowOf(splash).getLastRequestedPermission();
        // Confirming asks again with a new request.
        assertNotSame(first, again);
        HallHost.grantAllPermissions();
        // Granting before the result means the start goes on to the home page.
        splash.onRequestPermissionsResult(again.requestCode, again.requestedPermissions, new int[]{0});
        waitFor(HallHomeActivity.class, 30000);
    }

    /** Each result goes to one callback: necessary rationale, necessary fail, unnecessary rationale, unnecessary fail. */
    @Test
    public void permissionResultsSortedByPrecedence() {
        final List<String> calls = new ArrayList<>();
        PermissionHelper helper = new PermissionHelper(host.launch(Activity.class, new Intent()), new PermissionCallbackAdapter() {
            @Override
            public int getPermissionsRequestCode() {
                return 7;
            }

            @Override
            public String[] getNecessaryPermissions() {
                return new String[]{PHONE, WRITE};
            }

            @Override
            public String[] getUnNecessaryPermissions() {
                return new String[]{COARSE, FINE};
            }

            @Override
            public void requestPermissionsSuccess() {
                calls.add("success");
            }

            @Override
            public void requestNecessaryPermissionRationale(String[] rationPermissions, String[] failPermissions) {
                calls.add("necessaryRationale" + Arrays.asList(rationPermissions) + Arrays.asList(failPermissions));
            }

            @Override
            public void requestNecessaryPermissionsFail(String[] permissions) {
                calls.add("necessaryFail" + Arrays.asList(permissions));
            }

            @Override
            public void requestUnNecessaryPermissionRationale(String[] permissions) {
                calls.add("unNecessaryRationale" + Arrays.asList(permissions));
            }

            @Override
            public void requestUnNecessaryPermissionsFail(String[] permissions) {
                calls.add("unNecessaryFail" + Arrays.asList(permissions));
            }
        });
        shadowOf(app).denyPermissions(PHONE, WRITE, COARSE, FINE);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(FINE, true);
        String[] all = {PHONE, WRITE, COARSE, FINE};
        // A result for a request code other than 7 is not handled and returns false.
        assertFalse(helper.onRequestPermissionsResult(8, all, new int[]{-1, -1, -1, -1}));
        assertTrue(helper.onRequestPermissionsResult(7, all, new int[]{-1, -1, -1, -1}));
        // As the expected calls show, each rationale callback receives the denied permissions
        // whose rationale flag is unset and each fail callback those whose flag is set: the first
        // result gives necessaryRationale with PHONE and WRITE, this one necessaryFail with WRITE.
        helper.onRequestPermissionsResult(7, new String[]{WRITE, COARSE, FINE}, new int[]{-1, -1, -1});
        // With the necessary permissions granted, only the optional ones decide: COARSE, which has
        // no flag, gives unNecessaryRationale.
        helper.onRequestPermissionsResult(7, new String[]{PHONE, COARSE, FINE}, new int[]{0, -1, -1});
        // FINE, which has the flag, alone gives unNecessaryFail.
        helper.onRequestPermissionsResult(7, new String[]{FINE}, new int[]{-1});
        // Only when all four are granted is success called.
        helper.onRequestPermissionsResult(7, all, new int[]{0, 0, 0, 0});
        assertEquals(Arrays.asList("necessaryRationale[" + PHONE + "][" + WRITE + "]", "necessaryFail[" + WRITE + "]",
                "unNecessaryRationale[" + COARSE + "]", "unNecessaryFail[" + FINE + "]", "success"), calls);
    }

    /** Lower priority number = more senior; the queue shows what nothing more senior holds back. */
    @Test
    public void queueShowsBySeniority() {
        Activity activity = host.launch(Activity.class, new Intent());
        List<DialogType> shown = new ArrayList<>();
        DialogBean city = bean(DialogType.CITY_INTERVENE, 6, activity, shown);
        DialogBean permission = bean(DialogType.PERMISSION_FAIL, 1, activity, shown);
        DialogBean locationFail = bean(DialogType.LOCATION_FAIL, 6, activity, shown);
        DialogBean advert = bean(DialogType.HALL_HOME_ADVERTISEMENT, 4, activity, shown);
        DialogBean uninstall = bean(DialogType.GAME_UNINSTALL, 4, activity, shown);
        // A dialog that needs to be shown is shown by the caller itself, so city and permission
        // never go through createDialog.
        assertTrue(DialogUtil.needShowDialog(city));
        assertTrue(DialogUtil.needShowDialog(permission));
        assertTrue(DialogUtil.isSeniorDialogShowing());
        // While the priority 1 dialog shows, lower dialogs are held back, even advert and
        // uninstall at priority 4.
        assertFalse(DialogUtil.needShowDialog(locationFail));
        assertFalse(DialogUtil.needShowDialog(advert));
        assertFalse(DialogUtil.needShowDialog(uninstall));
        assertSame(permission, DialogUtil.getShowingDialogBean());
        // Dismissing a type that is only queued removes it, so the uninstall dialog never shows.
        DialogUtil.dialogDismiss(DialogType.GAME_UNINSTALL);
        DialogUtil.dialogDismiss(DialogType.PERMISSION_FAIL);
        // Once permission is gone, advert (priority 4) outranks the held city and location dialogs
        // (priority 6) and is created on the next frame.
        shadowOf(Looper.getMainLooper()).idleFor(FRAME);
        assertEquals(Arrays.asList(DialogType.HALL_HOME_ADVERTISEMENT), shown);
        assertSame(advert, DialogUtil.getShowingDialogBean());
        assertFalse(DialogUtil.isSeniorDialogShowing());
        DialogUtil.dialogDismissDelay(DialogType.HALL_HOME_ADVERTISEMENT);
        shadowOf(Looper.getMainLooper()).idleFor(FRAME);
        // A delayed dismiss keeps advert showing past one frame; one second later it is gone.
        assertSame(advert, DialogUtil.getShowingDialogBean());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the location failure waits for the city dialog of its own priority
        assertSame(city, DialogUtil.getShowingDialogBean());
        // City returns as the showing dialog without createDialog being called again.
        assertEquals(1, shown.size());
        DialogUtil.dialogDismiss(DialogType.CITY_INTERVENE);
        shadowOf(Looper.getMainLooper()).idleFor(FRAME);
        // Location failure is created only after city, its equal in priority, is dismissed.
        assertEquals(Arrays.asList(DialogType.HALL_HOME_ADVERTISEMENT, DialogType.LOCATION_FAIL), shown);
    }

    private static DialogBean bean(final DialogType type, int priority, final Activity activity, final List<DialogType> shown) {
        return new DialogBean(type, priority, activity) {
            @Override
            public Dialog createDialog() {
                shown.add(type);
                return new Dialog(activity);
            }
        };
    }
}
