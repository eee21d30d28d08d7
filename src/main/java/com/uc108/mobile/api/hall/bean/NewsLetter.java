/*
 * Plain notice data: a list of News, each with a numeric id, and title, content and time kept as
 * text.
 */
package com.uc108.mobile.api.hall.bean;

import java.util.List;

/**
 * 消息中心的公告
 */
public class NewsLetter {
    public List<News> newsList;

    public static class News {
        public long id;
        public String title;
        public String content;
        public String time;
    }
}
