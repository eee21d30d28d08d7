package com.cymevo.m.hallhomemodule.broadcast;

/**
 * 首页模块的广播 action
 */
public class HomeBroadcastManager {
    /** 分享转给引导页，int extra "deliverShareBean" 为分享的 st（没有时为 -1） */
    public static final String TAG_SHARE_TO_INTRODUCE = "TAG_SHARE_TO_INTRODUCE";
}
