/*
 * Keeps the unread state of notices as two ids in the shared hall preferences. setNoticeNews
 * stores the newest id, setNoticeRead copies it into the read id, and isNoticeHaveNewMsg compares
 * the two.
 */
package com.uc108.mobile.gamecenter.api;

import com.uc108.mobile.api.friend.FriendApi;

/**
 * 公告的未读状态：最新公告 id 大于已读的 id 即有新消息
 */
public class FriendApiImpl implements FriendApi {
    private static final String KEY_LATEST_NEWS = "notice_latest_news_id";
    private static final String KEY_READ_NEWS = "notice_read_news_id";

    @Override
    public boolean isNoticeHaveNewMsg() {
        // Both ids default to 0. Example: latest 7 and read 5 give true; after setNoticeRead both
        // are 7, so this returns false until a higher id is stored.
        return HallApiImpl.prefs().getLong(KEY_LATEST_NEWS, 0) > HallApiImpl.prefs().getLong(KEY_READ_NEWS, 0);
    }

    @Override
    public void setNoticeNews(long latestNewsId) {
        HallApiImpl.prefs().edit().putLong(KEY_LATEST_NEWS, latestNewsId).apply();
    }

    @Override
    public void setNoticeRead() {
        HallApiImpl.prefs().edit().putLong(KEY_READ_NEWS, HallApiImpl.prefs().getLong(KEY_LATEST_NEWS, 0)).apply();
    }
}
