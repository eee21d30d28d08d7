/*
 * Exercises GameAggregationSearchActivity opened from the home page: openSearch waits for the
 * card's ivMore tile, taps it and waits for the search screen. Every helper that changes the
 * screen (type, clickSearch, pressEnter) runs the host 300 ms so suggestions and results are drawn
 * before tests read them through shownTexts. Tests cover suggestions, the result pager, the
 * local-games area and its city, and the keyword history the hall API keeps as one string.
 */
package com.uc108.hallstart;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cymevo.m.hallhomemodule.R;
import com.cymevo.m.hallhomemodule.ui.ChooseLocationActivity;
import com.cymevo.m.hallhomemodule.ui.GameAggregationSearchActivity;
import com.cymevo.m.hallhomemodule.ui.HallHomeActivity;
import com.cymevo.m.hallhomemodule.ui.adapter.SearchResultAdapter;
import com.cymevo.m.hallhomemodule.ui.aggregation.HomeShowLogic;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.broadcast.BroadcastManager;
import com.uc108.mobile.gamelibrary.cache.GameCacheManager;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game search screen, opened from the home card's more-games tile. */
@Config(qualifiers = "w360dp-h640dp") // tall enough for suggestion rows (getSearchKeySize)
public class SearchTest extends HallTestBase {
    private HallHomeActivity home;
    private GameAggregationSearchActivity search;

    private void openSearch() {
        home = startToHome();
        // ivMore exists only once the card is built, which can lag behind the home page coming on
        // top.
        assertTrue(host.runUntil(new HallHost.Condition() {
            @Override
            public boolean met() {
                return home.findViewById(R.id.ivMore) != null;
            }
        }, 5000));
        home.findViewById(R.id.ivMore).performClick();
        search = waitFor(GameAggregationSearchActivity.class, 5000);
        runFor(300);
    }

    private View view(int id) {
        return search.findViewById(id);
    }

    private void type(String key) {
        ((EditText) view(R.id.search_et)).setText(key);
        runFor(300);
    }

    private String field() {
        return ((TextView) view(R.id.search_et)).getText().toString();
    }

    private void clickSearch(String key) {
        type(key);
        view(R.id.tv_search).performClick();
        runFor(300);
    }

    private void pressEnter(String key) {
        type(key);
        // Only the ACTION_DOWN of Enter is sent, and the screen searches on it.
        view(R.id.search_et).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        runFor(300);
    }

    private List<String> shown(int id) {
        return shownTexts(view(id));
    }

    /** The shown history tags (after the area's title). */
    private List<String> tags() {
        List<String> texts = shown(R.id.game_search_history_rl);
        // The area's first text is its title, so it is dropped; an empty list means the area is
        // hidden.
        return texts.isEmpty() ? texts : texts.subList(1, texts.size());
    }

    private int resultPages() {
        // Results come 3 to a page, so the count is the results divided by 3, rounded up; 15
        // results give 5 pages.
        return ((ViewPager) view(R.id.view_searchresult).findViewById(R.id.viewpager)).getAdapter().getCount();
    }

    private int resultIndicator() {
        return view(R.id.view_searchresult).findViewById(R.id.indicator).getVisibility();
    }

    private int visibility(int id) {
        return view(id).getVisibility();
    }

    @Test
    public void typedKeySuggestsThenSearchesAndJoinsHistory() {
        openSearch();
        assertEquals(View.INVISIBLE, visibility(R.id.clear_iv));
        type("麻将");
        assertEquals(View.VISIBLE, visibility(R.id.clear_iv));
        // All three suggestions contain the typed key.
        assertEquals(Arrays.asList("麻将", "杭州麻将", "上海麻将"), shown(R.id.search_key_ll));
        ListView keys = (ListView) view(R.id.search_key_lv);
        // Picking row 1 puts that suggestion in the field, hides the suggestions and searches at
        // once.
        keys.performItemClick(keys.getChildAt(1), 1, 1);
        runFor(300);
        assertEquals("杭州麻将", field());
        assertEquals(View.GONE, visibility(R.id.search_key_ll));
        assertEquals(Arrays.asList("杭州麻将经典场"), shown(R.id.view_searchresult));
        // A single result fits one page, so the indicator stays invisible.
        assertEquals(View.INVISIBLE, resultIndicator());

        view(R.id.clear_iv).performClick();
        assertEquals("", field());
        assertEquals(View.GONE, visibility(R.id.view_searchresult));
        // The picked suggestion was searched, so it is now the only history tag.
        assertEquals(Arrays.asList("杭州麻将"), tags());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void locationLabelReloadsLocalGamesAndBackCloses() {
        openSearch();
        // With no city chosen the label reads 全国 and the local-games area is invisible.
        assertEquals("全国", ((TextView) view(R.id.tv_location)).getText().toString());
        assertEquals(View.INVISIBLE, visibility(R.id.view_localgame));
        view(R.id.tv_location).performClick();
        ChooseLocationActivity choose = waitFor(ChooseLocationActivity.class, 5000);
        final ListView cities = (ListView) choose.findViewById(R.id.lv_home_list);
        assertTrue(host.runUntil(new HallHost.Condition() {
            @Override
            public boolean met() {
                return cities.getChildCount() > 0;
            }
        }, 5000));
        // The position is looked up in the adapter, since the test does not fix the list's order.
        int hangzhou = ((ArrayAdapter<String>) cities.getAdapter()).getPosition("杭州");
        cities.performItemClick(cities.getChildAt(hangzhou), hangzhou, hangzhou);
        final Dialog[] progress = new Dialog[1]; // the screen's progress dialog, until the card data comes
        assertTrue(host.runUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Only a ProgressDialog whose base context is the search screen counts, so dialogs
                // of other screens are ignored; once found it is kept.
                progress[0] = d instanceof ProgressDialog && ((ContextWrapper) d.getContext()).getBaseContext() == search ? d : progress[0];
            }
            return progress[0] != null;
        }, 5000));
        // The dialog closing marks that the new city's card data has arrived.
        assertTrue(host.runUntil(() -> !progress[0].isShowing(), 10000));
        runFor(300);
        assertEquals("杭州", ((TextView) view(R.id.tv_location)).getText().toString());
        assertEquals("本地游戏", ((TextView) view(R.id.tv_localtitle)).getText().toString());
        assertEquals(Arrays.asList("杭州麻将经典场", "掼蛋经典场", "斗地主经典场", "麻将经典场"), shown(R.id.view_localgame));

        // an H5 game joins the local games
        HomeShowLogic.getInstance().getLocalAppBeans().add(GameCacheManager.getInstance().getAppCache("com.uc108.game.wzq"));
        BroadcastManager.getInstance().sendLocalBroadcast(new Intent("ACTION_ADD_H5_GAME"));
        runFor(300);
        assertTrue(shown(R.id.view_localgame).contains("五子棋经典场"));

        view(R.id.ibtn_back).performClick();
        assertTrue(search.isFinishing());
        // Back finishes with activity_stay as the entering and activity_finsh as the leaving
        // animation.
        assertEquals(R.anim.activity_stay, shadowOf(search).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.activity_finsh, shadowOf(search).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void localGamesFollowDownloadOfResult() {
        ApiManager.getProfileApi().setLastChoiceCity("杭州");
        openSearch();
        pressEnter("斗地主");
        final View local = view(R.id.view_localgame);
        // Before the tap no view in the local area carries ddz's package name as its tag.
        assertEquals(null, local.findViewWithTag("com.uc108.game.ddz"));
        // Tapping the single result starts its download, which the local cell then shows.
        view(R.id.view_searchresult).findViewById(R.id.root_view_click).performClick();
        assertTrue(host.runUntil(new HallHost.Condition() {
            @Override
            public boolean met() { // the local ddz shows the download's progress
                View bar = local.findViewWithTag("com.uc108.game.ddz");
                return bar != null && bar.isShown();
            }
        }, 10000));
    }

    @Test
    public void searchMatchesNameOrAbbreviationAtMost15InPagesOf3() {
        JsonArray games = server.data().getAsJsonArray("games");
        // Twenty copies of the third game, named 象棋0 to 象棋19 with abbreviations xq0 to xq19, push
        // the matches far past 15.
        for (int i = 0; i < 20; i++) {
            JsonObject game = games.get(2).getAsJsonObject().deepCopy();
            game.addProperty("gameName", "象棋" + i);
            game.addProperty("gameAbbreviation", "xq" + i);
            game.addProperty("gamePackageName", "com.test.xq" + i);
            games.add(game);
        }
        openSearch();
        // Blank keys, by button or by Enter, neither search, join the history nor show the no-data
        // view.
        clickSearch("   ");
        pressEnter(" ");
        assertEquals("", ApiManager.getHallApi().getSearchKeywordHistory());
        assertEquals(View.GONE, visibility(R.id.no_data_rl));

        clickSearch("象棋");
        // The original game plus twenty copies make more than 15 matches; capped at 15 in pages of
        // 3 they give 5 pages.
        assertEquals(5, resultPages());
        assertEquals(View.VISIBLE, resultIndicator());
        // Upper-case DDZ still finds 斗地主 by its abbreviation, so matching ignores case.
        pressEnter("DDZ");
        assertEquals(1, resultPages());
        assertEquals(Arrays.asList("斗地主经典场"), shown(R.id.view_searchresult));
        // an empty (null) slot binds as an empty cell
        SearchResultAdapter adapter = new SearchResultAdapter(search);
        // A null after a real app, as in a padded last page; binding it must hide the icon rather
        // than fail.
        adapter.setDatas(Arrays.asList(GameCacheManager.getInstance().getAppCache("com.uc108.game.ddz"), null));
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(search), adapter.getItemViewType(1));
        adapter.bindViewHolder(holder, 1);
        assertEquals(View.INVISIBLE, holder.itemView.findViewById(R.id.iv_icon).getVisibility());
        // A key that matches nothing hides the results and shows no_data_rl.
        clickSearch("桥牌");
        assertEquals(View.GONE, visibility(R.id.view_searchresult));
        assertEquals(View.VISIBLE, visibility(R.id.no_data_rl));
        type("");
        view(R.id.tv_back).performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void historyIsNewestFirstWithoutRepeatsTruncatedAndCleared() {
        openSearch();
        clickSearch("gd");
        pressEnter("ddz");
        clickSearch("gd");
        clickSearch("中国象棋经典场");
        // Stored newest first with !&!& between keys: searching gd again moved it before ddz
        // instead of adding it twice, then 中国象棋经典场 went in front.
        assertEquals("中国象棋经典场!&!&gd!&!&ddz", ApiManager.getHallApi().getSearchKeywordHistory());
        type("zzz"); // no suggestion: the history shows
        assertEquals(View.GONE, visibility(R.id.search_key_ll));
        // Long tags are cut to five characters plus ...: 中国象棋经典场 has seven and shows as 中国象棋经....
        assertEquals(Arrays.asList("中国象棋经...", "gd", "ddz"), tags());
        ((ViewGroup) view(R.id.history_flowlayout)).getChildAt(0).performClick();
        runFor(300);
        assertEquals("中国象棋经典场", field());
        assertEquals(View.VISIBLE, visibility(R.id.no_data_rl));

        view(R.id.ibtn_back).performClick();
        home.findViewById(R.id.ivMore).performClick();
        search = waitFor(GameAggregationSearchActivity.class, 5000);
        // The reopened screen shows the same tags, read back from the stored history string.
        assertEquals(Arrays.asList("中国象棋经...", "gd", "ddz"), tags());
        view(R.id.clean_history_tv).performClick();
        assertEquals(View.GONE, visibility(R.id.game_search_history_rl));
        assertEquals("", ApiManager.getHallApi().getSearchKeywordHistory());
    }
}
