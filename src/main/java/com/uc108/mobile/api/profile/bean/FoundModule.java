/*
 * Serializable menu entry with name, icon, code, position and H5 address; the numeric fields take
 * the coded values noted on them.
 */
package com.uc108.mobile.api.profile.bean;

import java.io.Serializable;

/**
 * 首页菜单项
 */
public class FoundModule implements Serializable {
    public String menuName;
    /** 菜单码，如 "Hwdlb" 礼包，"Fggxx" 公告 */
    public String menuCode;
    public String iconUrl;
    /** 2 功能码，3 H5 */
    public int businessType;
    /** 1 顶部，2 第二行 */
    public int topposition;
    public String h5Url;
}
