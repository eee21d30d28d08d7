/*
 * Drives the home page against data held by HallServer. Each test edits server.data() (its card,
 * menus and splash), starts the app to HallHomeActivity and reads the built card back as shown
 * texts or view kinds. start registers a receiver that counts ACTION_AGGREGATION_DATA_INITED
 * broadcasts, and reload sends TAG_LOCATION_MODIFY and waits for that count to rise, so server
 * edits made between reloads appear in the next build. open and back send the home page the pause
 * and resume another screen would cause.
 */
package com.uc108.hallstart;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.GridLayoutManager;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.cymevo.m.hallhomemodule.R;
import com.cymevo.m.hallhomemodule.ui.GameAggregationSearchActivity;
import com.cymevo.m.hallhomemodule.ui.HallHomeActivity;
import com.cymevo.m.hallhomemodule.ui.MessageCenterActivity;
import com.cymevo.m.hallhomemodule.ui.SplashActivity;
import com.cymevo.m.hallhomemodule.ui.WebActivity;
import com.cymevo.m.hallhomemodule.ui.aggregation.HomeShowLogic;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.uc108.gamecenter.commonutils.utils.RequestUtils;
import com.uc108.ctimageloader.view.CtSimpleDraweView;
import com.uc108.hallserver.HallServer;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.broadcast.BroadcastActions;
import com.uc108.mobile.broadcast.BroadcastManager;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 3, 12, 13: the home card, its folders, menus and notices from the hall server stand-in. */
public class HomeCardTest extends HallTestBase {
    private HallHomeActivity home;
    /**
     * Card builds seen since start; reload compares against its value from before the broadcast.
     */
    private int builds;

    private void start() {
        // Registered before startToHome, so the first build during start-up is counted too.
        BroadcastManager.getInstance().registerLocalReceiver(this, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                builds++;
            }
        }, new IntentFilter("ACTION_AGGREGATION_DATA_INITED"));
        home = startToHome();
        // An extra second after the home page is on top lets the first card and menu builds
        // finish.
        runFor(1000);
    }

    /** TAG_LOCATION_MODIFY, then waits for the card to be built again. */
    private void reload() {
        // Taken before sending, so a build that completes during the broadcast still counts as
        // newer.
        final int before = builds;
        BroadcastManager.getInstance().sendLocalBroadcast(new Intent(BroadcastActions.TAG_LOCATION_MODIFY));
        assertTrue(host.runUntil(new HallHost.Condition() {
            @Override
            public boolean met() {
                return builds > before;
            }
        }, 5000));
        // The build broadcast can come before the new views are laid out; 300 ms lets the card be
        // replaced before tests read it.
        runFor(300);
    }

    private List<String> card() {
        return shownTexts(home.findViewById(R.id.game_connection));
    }

    /** The shown game cells (area names end with 场). */
    private List<String> games() {
        List<String> games = new ArrayList<>();
        for (String text : card()) {
            // Only cells ending with 场 are games, so folder labels such as 我的游戏 drop out, and 经典场
            // is stripped: 斗地主经典场 becomes 斗地主 to compare with plain game names.
            if (text.endsWith("场")) {
                games.add(text.replace("经典场", ""));
            }
        }
        return games;
    }

    /** The games of the local-games folder. */
    private static List<String> localGames() {
        List<String> local = new ArrayList<>();
        // Reads the HomeShowLogic singleton, not the screen, giving each app's gameAbbreviation in
        // the folder's order.
        for (AppBean app : HomeShowLogic.getInstance().getLocalAppBeans()) {
            local.add(app.gameAbbreviation);
        }
        return local;
    }

    private JsonObject cardData() {
        // The live card object of the server's data: edits to it change what the next request
        // returns, with no restart.
        return server.data().getAsJsonObject("card");
    }

    private static JsonArray array(String... values) {
        JsonArray array = new JsonArray();
        for (String v : values) {
            array.add(v);
        }
        return array;
    }

    private RecyclerView menus() {
        return home.findViewById(R.id.recyclerview_secondmenu);
    }

    /** Taps the view and waits for the screen it opens; the home page is then paused, as on a device. */
    private <T extends Activity> T open(View view, Class<T> screen) {
        view.performClick();
        T shown = waitFor(screen, 3000);
        // The pause is sent by hand once the new screen is on top; back sends the matching resume,
        // so every open should be followed by back.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        return shown;
    }

    private <T extends Activity> T tapMenu(int position, Class<T> screen) {
        runFor(50); // the frame that lays the row out
        // The click goes to the row's igv_menu icon, not to the row itself.
        return open(menus().findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.igv_menu), screen);
    }

    private void back(Activity screen) {
        screen.finish();
        // finish does not bring the home page back until the host runs; waitFor runs it, then the
        // resume is sent and 200 ms let the page refresh, such as hiding the red point.
        waitFor(HallHomeActivity.class, 3000);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        runFor(200);
    }

    @After
    public void endReceivers() {
        // Receivers were registered with this test object as the key, so the same key removes
        // them; otherwise an earlier test's receiver would stay registered on the shared
        // BroadcastManager.
        BroadcastManager.getInstance().unRegisterReceiver(this);
    }

    /** The server's games and folders for the chosen city, its splash image and background. */
    @Test
    public void homeShowsServerCardFoldersBackgroundAndSplash() {
        // The city is chosen before start so that the very first card build already uses 杭州's
        // local folder.
        ApiManager.getProfileApi().setLastChoiceCity("杭州");
        start();
        // 10 games: page 1 has 8 games and the folders my games, the city's local games, the
        // first recommended folder and more-games; page 2 the other 2 games and the last folder
        assertEquals(Arrays.asList("斗地主经典场", "掼蛋经典场", "中国象棋经典场", "麻将经典场", "跑得快经典场", "五子棋经典场",
                "杭州麻将经典场", "开心消消乐经典场", "我的游戏", "本地游戏", "休闲益智", "更多", "更多游戏",
                "拖拉机经典场", "围棋经典场", "棋类游戏"), card());
        assertEquals(Arrays.asList("hzmj", "gd", "ddz", "mj"), localGames());
        // host.started().get(0) is the SplashActivity that startToHome launched; lastSetPicture is
        // read as the picture address last given to the view.
        assertEquals(RequestUtils.getServerUrl() + "icons/splash.png", ((CtSimpleDraweView) host.started().get(0).findViewById(R.id.image_view)).lastSetPicture);
        assertEquals(RequestUtils.getServerUrl() + "icons/home_bg.png", ((CtSimpleDraweView) home.findViewById(R.id.igv_bg)).lastSetPicture);
    }

    /** A non-zero Code, an empty card or no server: the built-in games; no splash image configured. */
    @Test
    public void serverErrorOrEmptyCardShowsBuiltinGames() {
        List<String> builtin = Arrays.asList("斗地主", "掼蛋", "中国象棋", "升级", "麻将", "跑得快", "围棋", "五子棋");
        List<String> served = Arrays.asList("斗地主", "掼蛋", "中国象棋", "麻将", "跑得快", "五子棋", "杭州麻将", "开心消消乐", "拖拉机", "围棋");
        // An appCode other than tcyapp makes the first build fall back to the built-in list, which
        // differs from the served ten (it has 升级 and no 杭州麻将).
        cardData().addProperty("appCode", "other");
        // An empty splash value means no picture is given to the splash image at all, so
        // lastSetPicture stays null.
        server.data().addProperty("splash", "");
        start();
        assertEquals(builtin, games());
        assertNull(((CtSimpleDraweView) host.started().get(0).findViewById(R.id.image_view)).lastSetPicture);
        cardData().addProperty("appCode", "tcyapp");
        reload();
        assertEquals(served, games());
        // The served apps are kept aside so they can be put back after the empty-card case.
        JsonArray apps = cardData().getAsJsonArray("apps");
        cardData().add("apps", new JsonArray());
        cardData().add("folders", new JsonArray());
        reload();
        assertEquals(builtin, games());
        cardData().add("apps", apps);
        reload();
        assertEquals(served, games());
        // With the server down, the reload also falls back to built-in games; a new server is
        // started at the end so the base class's teardown has a running one to stop.
        server.stop();
        reload();
        assertEquals(builtin, games());
        server = HallServer.start(18765);
    }

    /** Jobs 12 and 13: the second-row menu's screens, the notice icon, message centre and red point. */
    @Test
    public void menuTapsAndNoticeOpenTheirScreens() {
        start();
        // second row in server order without the notice entry: 活动, 找游戏, 福利, 约局
        assertEquals(4, menus().getAdapter().getItemCount());
        // The notice icon's picture comes from the notice entry in the server's menus.
        assertEquals(RequestUtils.getServerUrl() + "icons/menu_gg.png", ((CtSimpleDraweView) home.findViewById(R.id.igv_notice)).lastSetPicture);
        WebActivity web = tapMenu(0, WebActivity.class);
        assertEquals(RequestUtils.getServerUrl() + "h5/event.html", web.getIntent().getStringExtra("url"));
        assertEquals("活动", web.getIntent().getStringExtra("title"));
        back(web);
        // the search screen's background is the home page's picture
        GameAggregationSearchActivity search = tapMenu(1, GameAggregationSearchActivity.class);
        ImageView bg = search.findViewById(R.id.igv_bg_blur);
        // Equal widths show the blurred background is made from the home page's igv_bg bitmap at
        // its laid-out size.
        assertEquals(home.findViewById(R.id.igv_bg).getWidth(), ((BitmapDrawable) bg.getDrawable()).getBitmap().getWidth());
        back(search);
        web = tapMenu(2, WebActivity.class);
        assertEquals(RequestUtils.getServerUrl() + "h5/gift.html", web.getIntent().getStringExtra("url"));
        assertEquals("福利", web.getIntent().getStringExtra("title"));
        back(web);

        View redPoint = home.findViewById(R.id.igv_redpoint);
        // The red point marks unread notices; opening the message centre and coming back must hide
        // it.
        assertEquals(View.VISIBLE, redPoint.getVisibility());
        MessageCenterActivity center = open(home.findViewById(R.id.igv_notice), MessageCenterActivity.class);
        // The list fills after the screen opens; a second lets its three notices arrive.
        runFor(1000);
        ListView list = center.findViewById(R.id.lv_home_list);
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("新游上线"));
        back(center);
        assertEquals(View.GONE, redPoint.getVisibility());
    }

    /** 1 game, 2-3, 4-12 cells, more: one view, a row, the grid with folders, pages. */
    @Test
    public void cardLayoutFollowsGameCount() {
        start();
        // Each entry replaces the card's apps with that many games while the folders stay; the
        // kind is read from the first child of game_connection.
        String[][] counts = {{"ddz"}, {"ddz", "gd"}, {"ddz", "gd", "xq"}, {"ddz", "gd", "xq", "mj", "pdk"},
                {"ddz", "gd", "xq", "mj", "pdk", "wq", "wzq", "hzmj", "xxl"}};
        // the grid pads the games to 8 and the folders to 4 per page of 12
        String[] expected = {"one", "grid3:3", "grid3:3", "grid4:12", "pages:2"};
        for (int i = 0; i < counts.length; i++) {
            cardData().add("apps", array(counts[i]));
            reload();
            View view = ((ViewGroup) home.findViewById(R.id.game_connection)).getChildAt(0);
            ViewPager pages = view.findViewById(R.id.viewpager);
            // A ViewPager inside means pages, a RecyclerView is a grid reported as span:items,
            // anything else is a single view. For example 5 games give grid4:12, eight padded game
            // cells plus four folder cells in 4 columns; 9 games exceed a page's 8 game cells, so
            // 2 pages; 2 or 3 games give one row of 3.
            String kind = pages != null ? "pages:" + pages.getAdapter().getCount() : view instanceof RecyclerView ? "grid"
                    + ((GridLayoutManager) ((RecyclerView) view).getLayoutManager()).getSpanCount() + ":" + ((RecyclerView) view).getAdapter().getItemCount() : "one";
            assertEquals(Arrays.toString(counts[i]) + ": " + card(), expected[i], kind);
        }
    }

    /** At most 5 second-row entries; a new city reloads card and menus; the cache serves the next start. */
    @Test
    public void menusKeepAtMostFiveAndReloadForTheCityAndFromCache() {
        // Kept as the live array, so the four copies added after start reach the app only on the
        // reload.
        JsonArray menus = server.data().getAsJsonArray("menus");
        start();
        for (String name : new String[]{"a1", "a2", "a3", "a4"}) {
            // Renamed copies of the third menu push the server's list past five entries, so the
            // cap can be seen.
            JsonObject menu = menus.get(2).getAsJsonObject().deepCopy();
            menu.addProperty("menuName", name);
            menus.add(menu);
        }
        // The renamed local folder and the city 北京 both take effect in one reload; localGames then
        // follows 北京's list.
        cardData().addProperty("localFolderName", "同城游戏");
        ApiManager.getProfileApi().setLastChoiceCity("北京");
        reload();
        runFor(500);
        assertEquals(5, menus().getAdapter().getItemCount());
        assertTrue(card().contains("同城游戏"));
        assertEquals(Arrays.asList("sj", "ddz", "xq"), localGames());
        // next start without the server: the cached menus
        home.finish();
        runFor(300);
        server.stop();
        home = host.launch(HallHomeActivity.class, new Intent());
        runFor(1500);
        assertEquals(5, menus().getAdapter().getItemCount());
        // the server drops the notice entry: the built-in notice icon, not the cached one
        home.finish();
        runFor(300);
        server = HallServer.start(18765);
        // Removing index 3 drops the notice entry; the relaunch must show the built-in drawable
        // rather than the picture cached by the earlier run.
        server.data().getAsJsonArray("menus").remove(3);
        home = host.launch(HallHomeActivity.class, new Intent());
        runFor(1500);
        assertEquals("res:///" + R.drawable.icon_notice_hallhome, ((CtSimpleDraweView) home.findViewById(R.id.igv_notice)).lastSetPicture);
    }
}
