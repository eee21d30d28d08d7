package com.uc108.mobile.api.hallhome.bean;

/**
 * 游戏位下的广告
 */
public class Advertisement {
}
