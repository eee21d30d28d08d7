/*
 * Lists each announcement from the news-letter request as title, content and time lines. It marks
 * notices read through FriendApi both on opening and again once the list arrives. Storing the
 * highest id before the second setNoticeRead makes everything just shown count as read, including
 * announcements newer than the id the home page stored.
 */
package com.cymevo.m.hallhomemodule.ui;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cymevo.m.hallhomemodule.R;
import com.cymevo.m.hallhomemodule.request.GameAggregationRequestManager;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.hall.bean.NewsLetter;
import com.uc108.mobile.basecontent.BaseActivity;

/**
 * 消息中心：列出公告，打开即视为已读
 */
public class MessageCenterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_list);
        ((TextView) findViewById(R.id.tv_home_title)).setText(R.string.home_message_center);
        ListView listView = (ListView) findViewById(R.id.lv_home_list);
        final TextView emptyTv = (TextView) findViewById(R.id.tv_home_empty);
        listView.setEmptyView(emptyTv);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        // Marked read at once, so notices count as read even if the request later fails.
        ApiManager.getFriendApi().setNoticeRead();
        GameAggregationRequestManager.getNewsLetter(new GameAggregationRequestManager.NewsLetterListener() {
            @Override
            public void onResult(NewsLetter newsLetter) {
                // Set before the null check, so a result without a list still shows the no-message
                // text.
                emptyTv.setText(R.string.home_no_message);
                if (newsLetter == null || newsLetter.newsList == null) {
                    return;
                }
                // For example, ids 4 and 7 give 7, while an empty list reports 0 to setNoticeNews.
                long latest = 0;
                for (NewsLetter.News news : newsLetter.newsList) {
                    // Each row joins the three fields with line breaks; a null field shows as the
                    // text null.
                    adapter.add(news.title + "\n" + news.content + "\n" + news.time);
                    latest = Math.max(latest, news.id);
                }
                // news that came in since the home page asked is read here as well
                ApiManager.getFriendApi().setNoticeNews(latest);
                ApiManager.getFriendApi().setNoticeRead();
            }

            @Override
            public void onError(String error) {
                emptyTv.setText(R.string.home_load_fail);
            }
        }, getRequestTag());
    }
}
