package com.cymevo.m.hallhomemodule.bean;

import java.io.Serializable;

/**
 * 外部拉起大厅时带的功能参数
 */
public class OpenAppFunction implements Serializable {
    /** 要打开的游戏的缩写 */
    public String gameCode;
    /** 2 = 指定微信登录 */
    public int uritype;
}
