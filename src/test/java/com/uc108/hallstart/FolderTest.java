/*
 * Exercises the home card's folder pop-up through Robolectric, with the server, host and view
 * helpers inherited from HallTestBase. Each test edits server.data() first, because the first
 * open() starts the home, and the home reads that data as it loads. open() taps a folder on the
 * card and returns the latest pop-up's content view. Assertions then compare the texts shown in
 * that view before and after clicks, dialogs, broadcasts and timed runs. The fields home and card
 * are set by the first startHome() and reused by every later open() in the same test.
 */
package com.uc108.hallstart;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ct108.download.CtDownloadManager;
import com.ct108.download.DownloadTask;
import com.cymevo.m.hallhomemodule.R;
import com.cymevo.m.hallhomemodule.ui.ChooseLocationActivity;
import com.cymevo.m.hallhomemodule.ui.FolderPopupWindow;
import com.cymevo.m.hallhomemodule.ui.GameAggregationSearchActivity;
import com.cymevo.m.hallhomemodule.ui.HallHomeActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.uc108.gamecenter.commonutils.utils.CommonUtils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.dialogmanager.DialogUtil;
import com.uc108.mobile.dialogmanager.bean.DialogBean;
import com.uc108.mobile.gamelibrary.download.GameDownloadManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The folder pop-up on the home card and the my-games management. */
public class FolderTest extends HallTestBase {
    /**
     * Package of the game that myGamesDeleteAsksThroughTheQueueAndUninstalls puts on the device
     * and then removes.
     */
    private static final String DDZ = "com.uc108.game.ddz";
    private Application app;
    /**
     * Null until startHome(); open() relies on that null to start the home only once per test.
     */
    private HallHomeActivity home;
    private View card;

    @Before
    public void getApp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void folderOpensFromCardAndBackClosesIt() {
        // The shown texts run as folder title, label, then the games in grid order, so the label
        // of 休闲益智 reads 搜索.
        View content = open("休闲益智");
        assertEquals(Arrays.asList("休闲益智", "搜索", "五子棋经典场", "开心消消乐经典场", "贪吃蛇经典场", "泡泡龙经典场"),
                shownTexts(content));
        // While the pop-up shows, the card and the top menu are hidden (INVISIBLE, not GONE); the
        // back press must restore both.
        assertEquals(View.INVISIBLE, card.getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.ll_topmenu).getVisibility());
        home.onBackPressed();
        runFor(500);
        assertFalse(popup().isShowing());
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_topmenu).getVisibility());
    }

    @Test
    public void myGamesDeleteAsksThroughTheQueueAndUninstalls() {
        PackageInfo info = new PackageInfo();
        info.packageName = DDZ;
        info.versionCode = 1;
        // Only the package manager knows the game as installed, at version 1, before the home
        // starts, so 我的游戏 lists 斗地主经典场.
        shadowOf(app.getPackageManager()).installPackage(info);
        View content = open("我的游戏");
        View label = content.findViewById(R.id.tv_location_city);
        assertEquals(Arrays.asList("我的游戏", "管理", "斗地主经典场"), shownTexts(content));
        // The label switches to edit mode: it then reads 完成, and each game gets a × delete button.
        label.performClick();
        runFor(300);
        assertEquals(Arrays.asList("我的游戏", "完成", "斗地主经典场", "×"), shownTexts(content));
        Dialog dialog = askDelete(content, "斗地主经典场");
        // The confirmation is shown through DialogUtil's queue, so the bean it is showing
        // identifies the dialog as GAME_UNINSTALL.
        assertEquals(DialogBean.DialogType.GAME_UNINSTALL, DialogUtil.getShowingDialogBean().getDialogType());
        assertTrue(shownTexts(dialog.getWindow().getDecorView()).contains(app.getString(R.string.uninstall_game)));
        // Cancelling the dialog also leaves edit mode, so the label reads 管理 again and the × is
        // gone.
        dialog.findViewById(R.id.hall_alert_negative).performClick();
        runFor(300);
        assertEquals(Arrays.asList("我的游戏", "管理", "斗地主经典场"), shownTexts(content));

        label.performClick();
        askDelete(content, "斗地主经典场").findViewById(R.id.hall_alert_positive).performClick();
        // Confirming starts the system uninstaller: an ACTION_DELETE intent whose package: URI
        // carries the package name as its scheme-specific part.
        Intent uninstall = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals(DDZ, uninstall.getData().getSchemeSpecificPart());
        runFor(300);
        // Starting the uninstaller does not remove the game; it stays listed until the removal is
        // reported.
        assertTrue(shownTexts(content).contains("斗地主经典场"));
        // the device uninstalls it
        shadowOf(app.getPackageManager()).deletePackage(DDZ);
        // The removal reaches the app only through this PACKAGE_REMOVED broadcast, and after it
        // the folder drops the game.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + DDZ)));
        runFor(1000);
        assertEquals(Arrays.asList("我的游戏", "管理"), shownTexts(content));
    }

    /** More than 9 games go to pages of 9, at most 54 games; up to 9 stay on one grid. */
    @Test
    public void folderPagesOfNineUpTo54Games() {
        JsonArray apps = new JsonArray();
        for (int i = 0; i < 60; i++) {
            // Cycles six codes, giving 60 entries, which is more than the 54 the folder keeps.
            apps.add(new String[]{"ddz", "gd", "xq", "sj", "wq", "hzmj"}[i % 6]);
        }
        // The second folder on the card is the one this test opens as 棋类游戏.
        folders().get(1).getAsJsonObject().add("apps", apps);
        View content = open("棋类游戏");
        ViewPager pager = (ViewPager) content.findViewById(R.id.viewpager);
        // 60 games capped at 54, split into pages of 9, gives 54 / 9 = 6 pages, and the first page
        // shows 9 texts.
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(9, shownTexts(pager.getChildAt(0)).size());
        home.onBackPressed();
        // Waits for the closing pop-up, because popup() returns only the latest pop-up window.
        runFor(600);
        // 休闲益智 keeps its six games, so it shows one grid and has no ViewPager.
        assertNull(open("休闲益智").findViewById(R.id.viewpager));
    }

    /** The local folder's label: the city (5 characters at most), choosing another reloads it. */
    @Test
    public void folderLabelsChooseTheCityOrSearch() {
        JsonArray districts = new JsonArray();
        districts.add("浦东新区");
        // Gives the server's 上海 a district, so the label can be built from both the city and the
        // district.
        server.data().getAsJsonObject("cities").getAsJsonObject("上海").add("districts", districts);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.2);
        location.setLongitude(121.4);
        location.setTime(System.currentTimeMillis());
        // The fixed GPS position becomes the last known location the hall reads when it places the
        // player.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        View content = open("本地游戏");
        // 上海 plus 浦东新区 is six characters; the five-character cap cuts the label to 上海浦东新.
        assertEquals(Arrays.asList("本地游戏", "上海浦东新", "上海麻将经典场", "斗地主经典场", "掼蛋经典场"), shownTexts(content));
        content.findViewById(R.id.tv_location_city).performClick();
        ListView cities = waitFor(ChooseLocationActivity.class, 5000).findViewById(R.id.lv_home_list);
        runFor(1000);
        // The third row of the city list, at index 2, must be 杭州 before it is clicked.
        assertEquals("杭州", ((TextView) cities.getChildAt(2)).getText().toString());
        cities.performItemClick(cities.getChildAt(2), 2, 2);
        waitFor(HallHomeActivity.class, 5000);
        runFor(1500);
        // The same content view now shows 杭州 and that city's games, so the open folder reloaded in
        // place rather than being replaced.
        assertEquals(Arrays.asList("本地游戏", "杭州", "杭州麻将经典场", "掼蛋经典场", "斗地主经典场", "麻将经典场"), shownTexts(content));
        home.onBackPressed();
        runFor(600);
        // For a folder that is not local the label reads 搜索, and clicking it opens
        // GameAggregationSearchActivity instead of the city chooser.
        open("休闲益智").findViewById(R.id.tv_location_city).performClick();
        waitFor(GameAggregationSearchActivity.class, 5000);
    }

    /** Long press or the label enters edit mode, a tap beside the games leaves it; delete branches. */
    @Test
    public void editModeAndDeleteOfDownloadsAndPluginGames() {
        startHome();
        tap(card, "掼蛋经典场");
        runFor(600);
        tap(card, "麻将经典场");
        // Both downloads must reach STATUS_SUCCESS within 15 s, so that 我的游戏 lists two downloaded,
        // uninstalled games.
        assertTrue(host.runUntil(() -> downloaded("com.uc108.game.gd") && downloaded("com.uc108.game.mj"), 15000));
        runFor(1200);
        View content = open("我的游戏");
        assertEquals(Arrays.asList("我的游戏", "管理", "麻将经典场", "掼蛋经典场"), shownTexts(content));
        // A long press on a game enters edit mode, just as the label does.
        find(content, "掼蛋经典场", R.id.root_view_click).performLongClick();
        runFor(300);
        assertEquals(Arrays.asList("我的游戏", "完成", "麻将经典场", "×", "掼蛋经典场", "×"), shownTexts(content));
        View grid = ((ViewGroup) content.findViewById(R.id.llcontent)).getChildAt(0);
        // A down and up at (1, 1) on the grid's first child lands beside the games, which leaves
        // edit mode without deleting anything.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        runFor(300);
        assertEquals(Arrays.asList("我的游戏", "管理", "麻将经典场", "掼蛋经典场"), shownTexts(content));

        // downloaded, not installed: the download is cancelled
        content.findViewById(R.id.tv_location_city).performClick();
        askDelete(content, "掼蛋经典场").findViewById(R.id.hall_alert_positive).performClick();
        runFor(1000);
        // For a game that is downloaded but not installed, confirming the delete removes its
        // download task, so the lookup returns null.
        assertNull(GameDownloadManager.getInstance().getDownloadTask("com.uc108.game.gd"));
        assertEquals(Arrays.asList("我的游戏", "管理", "麻将经典场"), shownTexts(content));
        // a plugin game is removed behind a progress dialog
        content.findViewById(R.id.tv_location_city).performClick();
        askDelete(content, "麻将经典场").findViewById(R.id.hall_alert_positive).performClick();
        // Taken right after the click: the progress dialog reading 卸载中... is the latest dialog,
        // and it has closed one second later.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(shownTexts(progress.getWindow().getDecorView()).contains("卸载中..."));
        runFor(1000);
        assertFalse(progress.isShowing());
        assertEquals(Arrays.asList("我的游戏", "管理"), shownTexts(content));
    }

    /** After the first download the next home start shows the my-games folder's guide, once. */
    @Test
    public void guideShowsOnceAfterTheFirstDownload() {
        startHome();
        tap(card, "中国象棋经典场");
        runFor(3000);
        View guide = home.findViewById(R.id.rl_home_guide);
        // The guide stays hidden in the session where the first download happens.
        assertEquals(View.GONE, guide.getVisibility());
        for (int start = 0; start < 2; start++) {
            home.finish();
            runFor(300);
            startHome();
            View shown = home.findViewById(R.id.rl_home_guide);
            // runUntil returns false after 5 s on the second restart, so the assertion checks that
            // the guide shows on the first restart only.
            assertEquals(start == 0, host.runUntil(() -> shown.getVisibility() == View.VISIBLE, 5000));
            // an H5 game joins my games during the folder's capture second: the folder binds again
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.uc108.game.wzq")));
            runFor(1500); // past that second a layout pass no longer shows the guide
            // Dismisses the guide. The requested layout then checks that a later layout pass does
            // not show it again.
            shown.performClick();
            shown.getRootView().requestLayout();
            runFor(300);
            assertEquals(View.GONE, shown.getVisibility());
        }
    }

    /** While open, a folder's game shows its download's progress and its end. */
    @Test
    public void openFolderFollowsTheDownload() {
        // Adds 拖拉机 to the first folder, 休闲益智. A size of 1 << 20 = 1048576 bytes and the slow list
        // keep the download long enough to watch.
        folders().get(0).getAsJsonObject().getAsJsonArray("apps").add("tlj");
        for (JsonElement game : server.data().getAsJsonArray("games")) {
            if ("tlj".equals(game.getAsJsonObject().get("gameAbbreviation").getAsString())) {
                game.getAsJsonObject().addProperty("gameSize", 1 << 20);
            }
        }
        server.data().getAsJsonArray("slow").add("com.uc108.game.tlj");
        View content = open("休闲益智");
        // Before the tap the ring is hidden, so progress() reports -1.
        assertEquals(-1, progress(content));
        tap(content, "拖拉机经典场");
        assertTrue(host.runUntil(() -> progress(content) > 0 && progress(content) < 100, 5000));
        // Once the download ends the ring hides again, and the value falls back below zero.
        assertTrue(host.runUntil(() -> progress(content) < 0, 15000));
    }

    /** The shown download progress of the folder's 拖拉机, or -1. */
    private static int progress(View content) {
        View ring = find(content, "拖拉机经典场", R.id.round_progress_bar);
        // isShown() needs the ring and all of its ancestors visible. The ring's progress field is
        // private, so it is read by reflection.
        return ring.isShown() ? (int) ReflectionHelpers.getField(ring, "progress") : -1;
    }

    private static boolean downloaded(String pkg) {
        DownloadTask task = GameDownloadManager.getInstance().getDownloadTask(pkg);
        // A missing task counts as not downloaded, and so does any status other than success.
        return task != null && task.getStatus() == DownloadTask.STATUS_SUCCESS;
    }

    private void startHome() {
        home = startToHome();
        runFor(1000);
        card = home.findViewById(R.id.game_connection);
    }

    /** Opens the folder from the card (starting the home first) and returns the pop-up's view. */
    private View open(String folder) {
        if (home == null) {
            startHome();
        }
        find(card, folder, R.id.clickView).performClick();
        // Checked at once after the click, the latest pop-up must be a FolderPopupWindow that is
        // already showing.
        assertTrue(popup() instanceof FolderPopupWindow && popup().isShowing());
        runFor(500);
        return popup().getContentView();
    }

    private PopupWindow popup() {
        return shadowOf(app).getLatestPopupWindow();
    }

    private JsonArray folders() {
        // The card's folders in the server data; an edit takes effect only if the home has not
        // loaded yet.
        return server.data().getAsJsonObject("card").getAsJsonArray("folders");
    }

    /**
     * Clicks the × of the named game, which works only in edit mode, and returns the confirmation
     * dialog that appears.
     */
    private Dialog askDelete(View content, String game) {
        find(content, game, R.id.game_del_iv).performClick();
        runFor(300);
        return ShadowDialog.getLatestDialog();
    }

    private static void tap(View root, String game) {
        find(root, game, R.id.root_view_click).performClick();
    }
}
