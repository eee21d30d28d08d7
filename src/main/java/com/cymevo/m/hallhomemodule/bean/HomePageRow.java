/*
 * Plain holder pairing a row's display type with the card items shown in it.
 */
package com.cymevo.m.hallhomemodule.bean;

import com.uc108.mobile.api.hallhome.bean.HomePageCardItem;

import java.util.List;

/**
 * 首页的一行卡片（服务器 CardData 的一项），showType 601 为游戏聚合卡片
 */
public class HomePageRow {
    public int showType;
    public List<HomePageCardItem> cardContentList;
}
