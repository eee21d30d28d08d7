/*
 * Plain room data, a number and an app id, delivered through HallApi's GetRoomInfoListener.
 */
package com.uc108.mobile.api.gamelibrary.bean;

/**
 * 用户所在的房间
 */
public class AllRoomInfo {
    public int roomNo;
    public String appId;
}
