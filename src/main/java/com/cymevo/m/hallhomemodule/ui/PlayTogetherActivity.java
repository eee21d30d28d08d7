/*
 * Builds the list of open-room games from the local game cache once, in onCreate, and hands it to
 * PlayTogetherAdapter together with the caller's from extra. The adapter handles the taps. The
 * list is not rebuilt while the screen stays open.
 */
package com.cymevo.m.hallhomemodule.ui;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.cymevo.m.hallhomemodule.R;
import com.cymevo.m.hallhomemodule.ui.adapter.PlayTogetherAdapter;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.api.gamelibrary.bean.GameMode;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.gamelibrary.cache.GameCacheManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 约局：列出可开房的游戏，点一个即创建房间并打开游戏；extra "from" 为打开它的来源
 */
public class PlayTogetherActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_list);
        ((TextView) findViewById(R.id.tv_home_title)).setText(R.string.home_play_together);
        ListView listView = (ListView) findViewById(R.id.lv_home_list);
        TextView emptyTv = (TextView) findViewById(R.id.tv_home_empty);
        // The text is set up front because the list is filled right away; it only shows when no
        // cached game has an open-room entry.
        emptyTv.setText(R.string.home_no_data);
        listView.setEmptyView(emptyTv);
        List<AppBean> games = new ArrayList<>();
        for (AppBean app : GameCacheManager.getInstance().getAllApps()) {
            // A game qualifies when the cache holds an entry for its package in MODE_OPEN_ROOM;
            // the order from getAllApps is kept.
            if (GameCacheManager.getInstance().getAppCache(app.gamePackageName, GameMode.MODE_OPEN_ROOM) != null) {
                games.add(app);
            }
        }
        PlayTogetherAdapter adapter = new PlayTogetherAdapter(this, games);
        // This is null when the starter gave no from extra, and it is passed on unchanged.
        adapter.setFrom(getIntent().getStringExtra("from"));
        listView.setAdapter(adapter);
    }
}
