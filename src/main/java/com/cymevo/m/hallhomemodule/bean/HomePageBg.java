/*
 * Holds a single background image address in the public field ImageUrl.
 */
package com.cymevo.m.hallhomemodule.bean;

/**
 * 首页背景（服务器 BgData 的一项）
 */
public class HomePageBg {
    public String ImageUrl;
}
