/*
 * Int constants for the two game modes; AppBean.getGameAreaName uses them to choose its ModeInfo.
 */
package com.uc108.mobile.api.gamelibrary.bean;

public class GameMode {
    /** 经典模式 */
    public static final int MODE_CLASSIC = 1;
    /** 开房模式 */
    public static final int MODE_OPEN_ROOM = 2;
}
