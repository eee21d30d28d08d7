/*
 * Drives the game cells on the home card through download, pause, resume, failure, cancel,
 * install, update and open. It records the app's local broadcasts in events and checks their
 * order. A receiver registered in @Before appends each broadcast's action, plus its packagename
 * extra when there is one, to events, and awaitEvent() polls that list. Downloaded files are
 * compared byte for byte with the server's copy, and installs are faked through Robolectric's
 * package manager followed by the matching package broadcast. Server data edits must come before
 * home() or oneGameCard(), since the card is built from them.
 */
package com.uc108.hallstart;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ct108.download.CtDownloadManager;
import com.ct108.download.DownloadTask;
import com.cymevo.m.hallhomemodule.R;
import com.cymevo.m.hallhomemodule.ui.HallHomeActivity;
import com.cymevo.m.hallhomemodule.ui.WebActivity;
import com.cymevo.m.hallhomemodule.ui.aggregation.HomeShowLogic;
import com.google.gson.JsonArray;
import com.uc108.gamecenter.commonutils.utils.CommonUtils;
import com.uc108.gamecenter.commonutils.utils.RequestUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.gamelibrary.cache.GameCacheManager;
import com.uc108.mobile.gamelibrary.download.GameDownloadManager;
import com.uc108.mobile.gamelibrary.util.GameUtils;
import com.uc108.mobile.runtime.PlatformActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A game's button downloads, pauses, resumes, installs, opens and updates the game. */
public class GameButtonTest extends HallTestBase {
    private static final String DDZ = "com.uc108.game.ddz";
    private static final String GD = "com.uc108.game.gd";
    /**
     * Strings in arrival order, each either an action or an action, a space and a package name;
     * awaitEvent searches it, and tests clear it between rounds.
     */
    private final List<String> events = new ArrayList<>();
    private Application app;
    private View card;

    @Before
    public void listen() {
        app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Besides PACKAGE_ADDED, the receiver listens for the download life-cycle actions and
        // ACTION_OPEN_GAME.
        for (String action : "ON_NEW_DOWNLOAD ON_DOWNLOAD_START ON_DOWNLOAD_UPDATED ON_DOWNLOAD_SUCCESS ON_DOWNLOAD_PAUSED ON_DOWNLOAD_RESUMED ON_DOWNLOAD_FAILED ON_DOWNLOAD_CANCELED ACTION_OPEN_GAME".split(" ")) {
            filter.addAction(action);
        }
        // Registered with LocalBroadcastManager, so the receiver sees only broadcasts sent inside
        // the app.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String pkg = intent.getStringExtra("packagename");
                events.add(intent.getAction() + (pkg == null ? "" : " " + pkg));
            }
        }, filter);
    }

    @Test
    public void cardDownloadsWithProgressInstallsAndOpens() throws Exception {
        // The slow list keeps the download running long enough for the ring to show a value
        // between 0 and 100.
        list("slow", DDZ);
        home();
        tap("斗地主经典场");
        assertTrue(runUntil(() -> ring("斗地主经典场", "progress") > 0 && ring("斗地主经典场", "progress") < 100));
        awaitEvent("ON_DOWNLOAD_SUCCESS");
        // The download first announces itself and then starts. The last UPDATED event coming after
        // the first one proves there were at least two progress updates.
        assertEquals("ON_NEW_DOWNLOAD", events.get(0));
        assertEquals("ON_DOWNLOAD_START", events.get(1));
        assertTrue(events.lastIndexOf("ON_DOWNLOAD_UPDATED") > events.indexOf("ON_DOWNLOAD_UPDATED"));
        assertServerFile(DDZ);
        assertEquals(4, ring("斗地主经典场", "status"));
        // Idles 600 ms so the add-to-my-games animation can finish before its end scale is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0.5f, home.findViewById(R.id.iv_anim).getScaleX(), 0.01f); // the "add to my games" flight ran
        assertTrue(HomeShowLogic.getInstance().getMyGames().contains(bean(DDZ)));

        tap("斗地主经典场");
        // A downloaded but uninstalled game opens the package installer on the saved APK:
        // ACTION_VIEW, the APK MIME type and a file URI.
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(Uri.fromFile(file(DDZ)), installer.getData());
        // A first install, so EXTRA_REPLACING is false.
        deviceInstalls(DDZ, 1, Intent.ACTION_PACKAGE_ADDED, false);
        awaitEvent(Intent.ACTION_PACKAGE_ADDED + " " + DDZ);
        runFor(300);
        assertEquals(View.GONE, cell("斗地主经典场", R.id.rl_round_progress).getVisibility());
        // the hall's download is marked until the game is opened
        assertEquals(View.VISIBLE, cell("斗地主经典场", R.id.iv_download_tips).getVisibility());
        tap("斗地主经典场");
        // The launch resolves to the launcher activity that deviceInstalls registered for this
        // package.
        assertEquals(DDZ, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        awaitEvent("ACTION_OPEN_GAME");
        runFor(300);
        assertEquals(View.GONE, cell("斗地主经典场", R.id.iv_download_tips).getVisibility());
    }

    /** The server's 围棋 needs a newer hall: the installed game does not open, the hall-update dialog shows. */
    @Test
    public void gameNeedingNewerHallShowsHallUpdateDialog() {
        deviceInstalls("com.uc108.game.wq", 1, Intent.ACTION_PACKAGE_ADDED, false);
        home();
        tap("围棋经典场");
        assertTrue(shownTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(app.getString(R.string.need_update_hall_for_game)));
        // Besides the dialog, no activity is started, so the game is not opened.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(View.GONE, cell("围棋经典场", R.id.iv_download_tips).getVisibility());
    }

    @Test
    public void pausedDownloadSurvivesRestartAndResumesFromSavedBytes() throws Exception {
        list("slow", DDZ);
        home();
        tap("斗地主经典场");
        // Waits until some bytes are saved, so that the second tap pauses a download that is under
        // way.
        assertTrue(runUntil(() -> task(DDZ).getDownloadFinishedSize() > 0));
        tap("斗地主经典场");
        awaitEvent("ON_DOWNLOAD_PAUSED");
        runFor(300);
        long saved = file(DDZ).length();
        assertTrue(saved > 0 && saved < 262144);
        assertEquals(saved, task(DDZ).getDownloadFinishedSize());
        assertEquals(32, GameUtils.getOperateState(task(DDZ), bean(DDZ)));
        assertEquals(1, ring("斗地主经典场", "status"));

        // After the simulated restart the task is read back as paused, and its progress is
        // computed from the saved bytes.
        newProcess();
        assertEquals(DownloadTask.STATUS_PAUSED, task(DDZ).getStatus());
        // Integer percentage; for example, 65536 saved bytes give 65536 * 100 / 262144 = 25.
        assertEquals(saved * 100 / 262144, ApiManager.getHallApi().getProgress(bean(DDZ), task(DDZ)));
        // Takes the first entry off the server's slow list before the resume.
        server.data().getAsJsonArray("slow").remove(0);
        tap("斗地主经典场");
        awaitEvent("ON_DOWNLOAD_SUCCESS");
        assertTrue(events.contains("ON_DOWNLOAD_RESUMED"));
        assertServerFile(DDZ);
    }

    @Test
    public void brokenDownloadFailsResumesFromSavedBytesAndCancelRemovesIt() throws Exception {
        list("broken", GD);
        home();
        tap("掼蛋经典场");
        awaitEvent("ON_DOWNLOAD_FAILED");
        // The broken server cuts the file at half of its 196608 bytes, so 98304 bytes stay on
        // disk.
        assertEquals(196608 / 2, file(GD).length());
        assertEquals(1, ring("掼蛋经典场", "status"));
        // Cleared so that the next awaitEvent waits for the second failure, not the first.
        events.clear();
        tap("掼蛋经典场");
        awaitEvent("ON_DOWNLOAD_FAILED");
        // the second try asked for the rest only: the server broke half way through that rest
        assertEquals(196608 * 3 / 4, file(GD).length());

        // Deletes through 我的游戏: the label enters edit mode, the × asks, and the positive button
        // confirms.
        cell("我的游戏", R.id.clickView).performClick();
        View folder = shadowOf(app).getLatestPopupWindow().getContentView();
        runFor(500);
        folder.findViewById(R.id.tv_location_city).performClick();
        find(folder, "掼蛋经典场", R.id.game_del_iv).performClick();
        runFor(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.hall_alert_positive).performClick();
        awaitEvent("ON_DOWNLOAD_CANCELED");
        runFor(300);
        assertNull(task(GD));
        // Cancelling removes the task and also deletes the partial file.
        assertFalse(file(GD).exists());
    }

    @Test
    public void installedOldVersionUpdatesAndReplaceIsNoUninstall() throws Exception {
        // The server offers version 2 while the device has version 1, so the update tip shows on
        // the cell.
        game(DDZ).addProperty("gameVersionCode", 2);
        deviceInstalls(DDZ, 1, Intent.ACTION_PACKAGE_ADDED, false);
        home();
        assertEquals(View.VISIBLE, cell("斗地主经典场", R.id.game_update_tip_iv).getVisibility());
        tap("斗地主经典场");
        awaitEvent("ON_DOWNLOAD_SUCCESS");
        runFor(300);
        tap("斗地主经典场");
        assertEquals(Uri.fromFile(file(DDZ)), shadowOf(app).getNextStartedActivity().getData());
        // A replacing install sends PACKAGE_REMOVED and then PACKAGE_ADDED, both with
        // EXTRA_REPLACING set. The game must stay in my games and not be treated as uninstalled.
        deviceInstalls(DDZ, 2, Intent.ACTION_PACKAGE_REMOVED, true);
        deviceInstalls(DDZ, 2, Intent.ACTION_PACKAGE_ADDED, true);
        awaitEvent(Intent.ACTION_PACKAGE_ADDED + " " + DDZ);
        runFor(300);
        assertTrue(HomeShowLogic.getInstance().getMyGames().contains(bean(DDZ)));
        // After the update the tip is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, cell("斗地主经典场", R.id.game_update_tip_iv).getVisibility());
        tap("斗地主经典场");
        assertEquals(DDZ, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void pluginGameOnOneGameCardDownloadsThenRunsInRuntime() {
        TextView label = oneGameCard("mj");
        assertEquals(app.getString(R.string.ct_game_play), label.getText().toString());
        // Like tap(), idles 600 ms before each click on the card.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ((ViewGroup) card).getChildAt(0).performClick();
        assertEquals(app.getString(R.string.ct_game_loading), label.getText().toString());
        awaitEvent("ON_DOWNLOAD_SUCCESS");
        runFor(300);
        assertEquals(app.getString(R.string.ct_game_open), label.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ((ViewGroup) card).getChildAt(0).performClick();
        // A plugin game that has finished downloading opens in PlatformActivity, not through a
        // launcher intent.
        waitFor(PlatformActivity.class, 5000);
    }

    /** A cancelled update gives the one-game card its label back; a game left out of the catalogue is dropped. */
    @Test
    public void cancelledUpdateRestoresTheLabelAlsoForAGameLeftOutOfTheCatalogue() {
        // Installed version 1, server version 2 and a slow download: the one-game card offers an
        // update, and the update can be cancelled while it runs.
        game(DDZ).addProperty("gameVersionCode", 2);
        deviceInstalls(DDZ, 1, Intent.ACTION_PACKAGE_ADDED, false);
        list("slow", DDZ);
        TextView label = oneGameCard("ddz");
        for (int round = 0; round < 2; round++) {
            events.clear();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            ((ViewGroup) card).getChildAt(0).performClick();
            awaitEvent("ON_DOWNLOAD_START");
            if (round == 1) {
                // In the second round the game leaves the catalogue while its task is re-added,
                // and my games must not gain a null entry.
                List<AppBean> apps = new ArrayList<>(GameCacheManager.getInstance().getAllApps());
                apps.remove(bean(DDZ));
                GameCacheManager.getInstance().setApps(apps);
                HomeShowLogic.getInstance().addItem(task(DDZ));
                assertFalse(HomeShowLogic.getInstance().getMyGames().contains(null));
            }
            GameDownloadManager.getInstance().cancelDownload(DDZ);
            awaitEvent("ON_DOWNLOAD_CANCELED");
            // Round 0 returns to the update label; in round 1 the game is gone from the catalogue,
            // so the label becomes play.
            assertEquals(app.getString(round == 0 ? R.string.ct_game_update : R.string.ct_game_play), label.getText().toString());
        }
    }

    @Test
    public void offlineTapOnlyToastsButFinishedPackageInstallsAndH5OpensAtOnce() {
        home();
        tap("斗地主经典场");
        awaitEvent("ON_DOWNLOAD_SUCCESS");
        // No active network from here on.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap("掼蛋经典场");
        // Offline, a new download only shows the toast and never creates a task.
        assertEquals("当前无网络，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertNull(task(GD));
        // The finished package from before the network loss still opens the installer.
        tap("斗地主经典场");
        assertEquals(Uri.fromFile(file(DDZ)), shadowOf(app).getNextStartedActivity().getData());
        tap("五子棋经典场");
        // 五子棋 is an H5 game: it opens in WebActivity with its page URL at once, and no download
        // task is created.
        assertTrue(waitFor(WebActivity.class, 5000).getIntent().getStringExtra("url").endsWith("h5/wzq.html"));
        assertNull(task("com.uc108.game.wzq"));
    }

    private HallHomeActivity home;

    private void home() {
        home = startToHome();
        card = home.findViewById(R.id.game_connection);
        // Waits until the card shows some text, and then lets it settle for another 500 ms.
        assertTrue(runUntil(() -> !shownTexts(card).isEmpty()));
        runFor(500);
    }

    /** The home with this game alone on the card; its label. */
    private TextView oneGameCard(String code) {
        // Replaces the card's apps with the one code and empties its folders. It must run before
        // home(), which loads the card.
        JsonObject cardData = server.data().getAsJsonObject("card");
        cardData.add("apps", new JsonArray());
        cardData.getAsJsonArray("apps").add(code);
        cardData.add("folders", new JsonArray());
        home();
        // tv_status is the one-game card's status label; the caller compares it against the
        // ct_game_* strings.
        assertTrue(runUntil(() -> home.findViewById(R.id.tv_status) != null));
        return (TextView) home.findViewById(R.id.tv_status);
    }

    /** Adds the package to the server's "slow" or "broken" list. */
    private void list(String name, String pkg) {
        server.data().getAsJsonArray(name).add(pkg);
    }

    private static DownloadTask task(String pkg) {
        return GameDownloadManager.getInstance().getDownloadTask(pkg);
    }

    private static AppBean bean(String pkg) {
        return GameCacheManager.getInstance().getAppCache(pkg);
    }

    private JsonObject game(String pkg) {
        for (JsonElement game : server.data().getAsJsonArray("games")) {
            // Matched by gamePackageName; returns null when the server has no such game.
            if (pkg.equals(game.getAsJsonObject().get("gamePackageName").getAsString())) {
                return game.getAsJsonObject();
            }
        }
        return null;
    }

    private void tap(String name) {
        // Idles the main looper for 600 ms before every tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        cell(name, R.id.root_view_click).performClick();
    }

    private View cell(String name, int id) {
        return find(card, name, id);
    }

    private int ring(String name, String field) {
        // Reads a private field of the cell's progress ring by reflection; the result is cast to
        // int by the return type.
        return ReflectionHelpers.getField(cell(name, R.id.round_progress_bar), field);
    }

    private boolean runUntil(HallHost.Condition condition) {
        return host.runUntil(condition, 10000);
    }

    private void awaitEvent(final String event) {
        // On timeout the message lists every event seen, which shows where the sequence stopped.
        assertTrue("no " + event + " in " + events, runUntil(() -> events.contains(event)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the frame that shows it
    }

    private File file(String pkg) {
        // Where the hall saves a game: <external storage>/<app package>/Download/<pkg>.apk.
        return new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "/Download/" + pkg + ".apk");
    }

    private void assertServerFile(String pkg) throws Exception {
        // Fetches the same APK from the server's download URL and requires identical bytes.
        try (InputStream in = new URL(RequestUtils.getServerUrl() + "download/" + pkg + ".apk").openStream()) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(file(pkg).toPath()));
        }
    }

    /** The device installs the package (with a launcher activity) and reports it. */
    private void deviceInstalls(String pkg, int version, String action, boolean replacing) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = version;
        // Besides the package itself, a launcher ResolveInfo is registered, so that a
        // MAIN/LAUNCHER intent for the package resolves to pkg.Main.
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launcher);
        // The broadcast carries EXTRA_REPLACING, which is how a replacing install is told apart
        // from a first install or a removal.
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)).putExtra(Intent.EXTRA_REPLACING, replacing));
    }
}
