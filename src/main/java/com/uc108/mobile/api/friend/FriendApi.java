/*
 * Declares the notice state other modules use to check, record and clear unread notices.
 */
package com.uc108.mobile.api.friend;

public interface FriendApi {

    /**
     * @return 有未读的公告
     */
    boolean isNoticeHaveNewMsg();

    void setNoticeNews(long latestNewsId);

    void setNoticeRead();
}
